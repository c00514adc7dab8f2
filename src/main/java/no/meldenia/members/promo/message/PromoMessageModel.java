/*
 * Holds the message shown on the detail screen and carries out its two actions: launching the
 * message's action target and deleting the message from storage. initPromoMessage must run before
 * either, since it sets the context, facade and message they use.
 */
package no.meldenia.members.promo.message;

import android.content.Context;
import android.content.Intent;

import no.meldenia.members.domain.PromoMessage;
import no.meldenia.members.promo.InvalidPromoMessageUrlException;
import no.meldenia.members.promo.PromoActionResolver;
import no.meldenia.members.promo.storage.PromoMessageFacade;
import no.meldenia.members.utils.CoopErrorHandler;

class PromoMessageModel {
    public PromoMessage promoMessage;

    private PromoMessageFacade facade;
    private Context context;
    private CoopErrorHandler errorHandler;

    void initPromoMessage(Context context, PromoMessage promoMessage) {
        this.context = context;
        this.errorHandler = new CoopErrorHandler(context);
        this.promoMessage = promoMessage;
        this.facade = new PromoMessageFacade(context);
    }

    /**
     * If the resolver reports the action URL as an invalid internal link, nothing is started.
     * Otherwise the resolver builds the intent, and its exception passes up to the presenter.
     */
    void onPerformPromoAction() throws InvalidPromoMessageUrlException {
        boolean invalidLink = PromoActionResolver.INSTANCE.isInvalidInternalActionUrl(promoMessage.getActionUrl(), context);

        if (!invalidLink) {
            context.startActivity(createLaunchIntentForPromoMessage());
        }
    }

    private Intent createLaunchIntentForPromoMessage() throws InvalidPromoMessageUrlException {
        return  PromoActionResolver.INSTANCE.createLaunchIntentForPromoAction(this.context, promoMessage, false);
    }

    void deletePromoMessage() {
        facade.deletePromoMessage(promoMessage.getId());
    }
}
