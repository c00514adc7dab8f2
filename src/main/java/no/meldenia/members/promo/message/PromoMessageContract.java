/*
 * Declares the message detail screen's view and its presenter. The view sets titles, text,
 * visibilities, the image and an invalid-link error. The presenter is attached to the view, then
 * given a message, and then handles the action and delete buttons.
 */
package no.meldenia.members.promo.message;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import no.meldenia.members.domain.PromoMessage;

interface PromoMessageContract {
    interface PromoMessageView {
        Context getContext();

        Resources getResources();

        void setActivityTitle(@Nullable String title);

        void setPromoMessageTitle(@Nullable String title);

        void setMessage(String promoMessage);

        void setActionText(String actionText);

        /**
         * The visibility methods take View constants such as View.VISIBLE or View.GONE, which is
         * what the presenter passes.
         */
        void setActionButtonVisibility(int visibility);

        void setPromoMessageVisibility(int visibility);

        void setExpiresViewVisibility(int visibility);

        void onSetPromoImage(Drawable errorDrawable);

        void onInvalidUrlForPromoMessage(String invalidUrlErrorMessage);

        void showPromoMessage();
    }
    
    interface PromoMessagePresenter {

        void onAttach(PromoMessageContract.PromoMessageView view);

        void onForwardPromoMessageToModel(PromoMessage promoMessage);

        void onActionButtonPressed();

        void onDeletePressed();
    }
}
