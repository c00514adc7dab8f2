/*
 * Notified with the map marker once a store item has been drawn.
 */
package no.meldenia.members.store.maps;

import com.google.android.gms.maps.model.Marker;

public interface ClusterItemRenderedListener {
    void onClusterItemRendered(Marker marker);
}
