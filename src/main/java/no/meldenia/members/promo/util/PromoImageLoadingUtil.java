/*
 * Asks Picasso to download promo message pictures without showing them, so a later load of the
 * same URL can come from its cache; the list method hands each message to the single one.
 */
package no.meldenia.members.promo.util;

import android.content.Context;
import android.text.TextUtils;

import com.squareup.picasso.Picasso;

import java.util.List;

import no.meldenia.members.domain.PromoMessage;

/**
 * Fetches the pictures of promo messages into Picasso's cache ahead of showing them.
 */
public class PromoImageLoadingUtil {

    public static void preloadAllPromoMessageImages(Context context, List<PromoMessage> promoMessages) {
        for (PromoMessage promoMessage : promoMessages) {
            preloadPromoMessageImage(context, promoMessage);
        }
    }

    public static void preloadPromoMessageImage(Context context, PromoMessage promoMessage) {
        // A null message or a missing picture URL is skipped.
        if (promoMessage != null && !TextUtils.isEmpty(promoMessage.getPictureUrl())) {
            Picasso.with(context).load(promoMessage.getPictureUrl()).fetch();
        }
    }
}
