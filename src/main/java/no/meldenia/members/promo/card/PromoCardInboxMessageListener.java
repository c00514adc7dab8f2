/*
 * Callback fired when a promo card's inbox message is dismissed.
 */
package no.meldenia.members.promo.card;

public interface PromoCardInboxMessageListener {
    void onDismissMessage();
}
