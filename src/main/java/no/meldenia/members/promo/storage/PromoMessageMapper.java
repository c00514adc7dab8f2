/*
 * Copies a promo push command into a PromoMessage domain object field by field so it can be
 * stored. The command's generated id carries over, so the stored message keeps the id assigned
 * when the push was built.
 */
package no.meldenia.members.promo.storage;

import no.meldenia.members.domain.PromoMessage;
import no.meldenia.members.push.PromoPushCmd;
import no.meldenia.members.utils.DateFormatter;

public class PromoMessageMapper {

    public static PromoMessage toDomain(PromoPushCmd promoPush) {

        PromoMessage promoMessage = new PromoMessage();

        promoMessage.setID(promoPush.getId());
        promoMessage.setTitle(promoPush.getTitle());
        promoMessage.setMessage(promoPush.getMessage());
        promoMessage.setPromotionType(promoPush.getPromoType());
        promoMessage.setCardType(promoPush.getCardType());
        promoMessage.setPictureUrl(promoPush.getPictureUrl());
        promoMessage.setActionUrl(promoPush.getActionUrl());
        promoMessage.setToBeArchived(promoPush.isToBeArchived());
        promoMessage.setShowWebContentInAp(promoPush.isShowContentInApp());
        promoMessage.setAccessTokenRequired(promoPush.isAccessTokenRequired());
        promoMessage.setExpiresAt(promoPush.getExpiresAt());
        promoMessage.setActionText(promoPush.getActionText());
        promoMessage.setMethod(promoPush.getMethod());
        // The sending time arrives as a Long and is stored only as text built by DateFormatter
        // with the day.month.year pattern, so the raw timestamp is not kept on the message.
        promoMessage.setDateOfSending(DateFormatter.toReadable(promoPush.getDateOfSending(), "dd.MM.yyyy"));

        return promoMessage;
    }
}
