/*
 * Receives the entity of a tapped row from the benefit totals adapter.
 */
package no.meldenia.members.accounting.overview_list;

public interface OnBenefitTotalsClickListener {
  void onEntityClicked(BenefitTotals entity);
}
