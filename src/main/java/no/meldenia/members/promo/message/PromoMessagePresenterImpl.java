/*
 * Drives the promo message detail screen. onAttach tracks the screen view and creates the model,
 * then onForwardPromoMessageToModel fills the view with title, text, date, action label, button
 * visibility and expiry visibility. When the message has a picture URL, the presenter itself is
 * the Picasso target, so the image or error placeholder reaches the view through onBitmapLoaded or
 * onBitmapFailed. Both of those show the message again. Button presses go through the model, and
 * an invalid action URL becomes an error message for the view.
 */
package no.meldenia.members.promo.message;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import no.meldenia.members.R;
import no.meldenia.members.analytics.UsageTrackerFacade;
import no.meldenia.members.domain.PromoMessage;
import no.meldenia.members.promo.InvalidPromoMessageUrlException;
import no.meldenia.members.utils.CoopErrorHandler;

class PromoMessagePresenterImpl implements PromoMessageContract.PromoMessagePresenter, Target {
    private PromoMessageContract.PromoMessageView view;
    private PromoMessageModel model;
    private CoopErrorHandler errorHandler;
    private UsageTrackerFacade trackerFacade;

    @Override
    public void onAttach(PromoMessageContract.PromoMessageView view) {
        this.view = view;
        this.model = new PromoMessageModel();
        this.errorHandler = new CoopErrorHandler(view.getContext());
        this.trackerFacade = new UsageTrackerFacade(view.getContext());

        trackerFacade.trackScreenView("Meldingsdetaljer", true);
    }

    @Override
    public void onForwardPromoMessageToModel(PromoMessage promoMessage) {
        model.initPromoMessage(view.getContext(), promoMessage);
        setTextOnActivityViews(promoMessage);
        setActionButtonVisibility(promoMessage.getActionUrl());
        setExpiredViewVisibility(promoMessage.getExpiresAt());
    }

    private void setTextOnActivityViews(PromoMessage promoMessage) {
        view.setPromoMessageTitle(promoMessage.getTitle());
        view.setMessage(promoMessage.getMessage());
        view.setActivityTitle(promoMessage.getDate());
        view.setActionText(getActionText(promoMessage));

        if (!TextUtils.isEmpty(promoMessage.getPictureUrl())) {
            view.setActionButtonVisibility(View.VISIBLE);
            // Picasso holds a Target only weakly, so delivery of the image depends on this
            // presenter being referenced elsewhere.
            Picasso.with(view.getContext()).load(promoMessage.getPictureUrl()).error(R.drawable.placeholder_promo_image_error).into(this);
        } else {
            view.setPromoMessageVisibility(View.GONE);
        }

        // Runs before any image arrives so the text appears at once; the image callbacks show the
        // message again later.
        view.showPromoMessage();
    }

    /**
     * A null action text falls back to the default string resource, while an empty string is kept
     * as it is.
     */
    private String getActionText(PromoMessage promoMessage) {
        String resolvedActionText = promoMessage.getActionText();
        if (resolvedActionText != null) {
            return resolvedActionText;
        } else {
            return view.getContext().getString(R.string.promo_default_action_title);
        }
    }

    private void setActionButtonVisibility(String actionUrl) {
        int actionButtonVisibility = TextUtils.isEmpty(actionUrl) ? View.GONE : View.VISIBLE;
        view.setActionButtonVisibility(actionButtonVisibility);
    }

    /**
     * Shows the expiry view only when the expiry string parses and lies in the past.
     */
    private void setExpiredViewVisibility(String expiresAtDateString) {
        boolean promoExpired = PromoMessageExpiryHelper.hasExpired(expiresAtDateString);
        int expiredPromoVisibility = promoExpired ? View.VISIBLE : View.GONE;
        view.setExpiresViewVisibility(expiredPromoVisibility);
    }

    @Override
    public void onActionButtonPressed() {
        try {
            // Tracking runs before the action, so a press is recorded even when the URL turns out
            // to be invalid.
            trackerFacade.trackPromoMessageActionPerformed(getActionText(model.promoMessage), "Meldingsinboks", model.promoMessage.getActionUrl());
            model.onPerformPromoAction();
        } catch (InvalidPromoMessageUrlException e) {
            onInvalidUrlForPromoMessage(e);
        }
    }

    @Override
    public void onDeletePressed() {
        trackerFacade.trackPromoMessageDeleted();
        model.deletePromoMessage();
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        Drawable promoImage = new BitmapDrawable(view.getResources(), bitmap);
        view.onSetPromoImage(promoImage);

        view.showPromoMessage();
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        // Do nothing as-of-now
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        view.onSetPromoImage(errorDrawable);
        view.showPromoMessage();
    }

    private void onInvalidUrlForPromoMessage(Exception e) {
        view.onInvalidUrlForPromoMessage(errorHandler.getErrorMessage(e));
    }
}
