/*
 * Receives the two kinds of event that the promo broadcast receiver tells apart.
 */
package no.meldenia.members.promo;

public interface PromoMessageBroadcastListener {
    void onPromoMessageReceived();

    void onMyOffersBadgePushReceived();
}
