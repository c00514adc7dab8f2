/*
 * Holds the inbox's promo messages, loaded from storage through a facade, and starts preloading
 * their images.
 */
package no.meldenia.members.promo.inbox;

import android.content.Context;

import java.util.List;

import no.meldenia.members.domain.PromoMessage;
import no.meldenia.members.promo.storage.PromoMessageFacade;
import no.meldenia.members.promo.util.PromoImageLoadingUtil;

class PromoMessageInboxModel {
    private final Context context;
    private PromoMessageFacade promoMessageFacade;
    private List<PromoMessage> promoMessages;

    PromoMessageInboxModel(Context context) {
        this.context = context;
        promoMessageFacade = new PromoMessageFacade(context);
    }

    /**
     * Replaces the held list and preloads images for the new list. getPromoMessages returns null
     * until this has run once.
     */
    void preloadMessages() {
        promoMessages = promoMessageFacade.getPromoMessages();
        PromoImageLoadingUtil.preloadAllPromoMessageImages(context, promoMessages);
    }

    List<PromoMessage> getPromoMessages() {
        return promoMessages;
    }
}
