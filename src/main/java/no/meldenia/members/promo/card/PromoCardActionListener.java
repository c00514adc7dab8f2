/*
 * Callback for the two buttons of a promo card: hide and action.
 */
package no.meldenia.members.promo.card;

public interface PromoCardActionListener {
    void onCardHideButtonClicked();

    void onCardActionButtonClicked();
}
