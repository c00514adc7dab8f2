/*
 * Callbacks an implementer receives when zoom moves into or out of bounds.
 */
package no.meldenia.members.store.maps;

public interface ZoomThresholdListener {
  void onZoomedIntoBounds();
  void onZoomedOutOfBounds();
}
