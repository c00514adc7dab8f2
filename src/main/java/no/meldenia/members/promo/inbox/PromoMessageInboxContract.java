/*
 * Declares the inbox view, which shows the empty state and opens a chosen message, and the
 * presenter that receives the list's click and empty-list events.
 */
package no.meldenia.members.promo.inbox;

import android.content.Context;

import no.meldenia.members.domain.PromoMessage;

public interface PromoMessageInboxContract {
    interface PromoMessageInboxView {
        Context getContext();

        void showNoPromoMessagesMessage();

        void onPromoMessageClicked(PromoMessage promoMessage);
    }

    interface PromoMessageInboxPresenter {
        void notifyPromoMessagesEmpty();

        void onPromoMessageClicked(PromoMessage promoMessage);
    }
}
