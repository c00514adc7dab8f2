/*
 * Package-private callback with one no-argument method, fired when the card is clicked.
 */
package no.meldenia.members.coupons;

interface NoCouponsCardListener {
    void onCardClicked();
}
