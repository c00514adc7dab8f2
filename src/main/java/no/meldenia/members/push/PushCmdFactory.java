/*
 * Turns the data map of an incoming push into a PushCmd chosen by its url value: coupon pushes for
 * NEW and REDEEMED, an offers update for MY_OFFERS_UPDATED, and a promo for PROMO. Each command
 * gets Action objects that send a broadcast Intent when run. Some work happens while the command
 * is being built: promo pushes may be stored, and offers updates touch the badge store and icon
 * badge count before any action runs.
 */
package no.meldenia.members.push;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.Map;

import no.meldenia.members.domain.PromoMessage;
import no.meldenia.members.my_offers.features.MyOffersBadgeStore;
import no.meldenia.members.promo.PromoMessageBroadcastReceiver;
import no.meldenia.members.promo.storage.PromoMessageFacade;
import no.meldenia.members.promo.storage.PromoMessageMapper;
import no.meldenia.members.utils.Action;
import no.meldenia.members.utils.badge.IconBadgeHelper;

class PushCmdFactory {

    static PushCmd toCmd(Context context, Map data, Long dateOfSending) {

        // The url entry doubles as the routing key; values are cast to String, so a non-string
        // value throws ClassCastException.
        String method = (String) data.get("url");

        if (method != null) {
            switch (method) {
                case "NEW":
                case "REDEEMED":
                    return createCouponPush(context, data);

                case "MY_OFFERS_UPDATED":
                    return createOffersUpdated(context, data);

                case "PROMO":
                    return createPromoMessage(context, data, dateOfSending);
            }
        }

        // A missing or unknown url value yields null, so callers must handle a null command.
        return  null;
    }

    private static PushCmd createPromoMessage(Context context, Map params, Long dateOfSending) {

        String title = (String) params.get("t");
        String message = (String) params.get("m");
        String payloadUrl = (String) params.get("url");

        //extras
        String pictureUrl = (String) params.get("pictureUrl");
        String promoType = (String) params.get("promotionType");
        String cardType = (String) params.get("cardType");
        String expiresAt = (String) params.get("expiresAt");
        String actionText = (String) params.get("actionText");
        String actionUrl =  (String) params.get("actionUrl");
        // Only the exact string "true" counts; a missing key or any other value, including "TRUE",
        // gives false.
        boolean toBeArchived = "true".equals(params.get("toBeArchived"));
        boolean showContentInApp = "true".equals(params.get("showWebContentInApp"));
        boolean accessTokenRequired = "true".equals(params.get("accessTokenRequired"));


        // payloadUrl is always PROMO here, so createActionForMethod returns the promo broadcast
        // action; the card update action is non-null only for CARD promos.
        PromoPushCmd promoPushCmd = PromoPushCmd.toCmd(title, dateOfSending, message, payloadUrl, pictureUrl, actionUrl, promoType, cardType, expiresAt,
                actionText, toBeArchived, showContentInApp, accessTokenRequired,
                createActionForMethod(context.getApplicationContext(), payloadUrl), determineCardUpdateAction(context, promoType),
                createIntentAction(context.getApplicationContext(), PromoMessageBroadcastReceiver.INBOX_UPDATE_ACTION));

        // Archived promos go to the persistent list, non-archived CARD promos are saved as
        // volatile, and other promos are not stored at all. An archived CARD promo takes only the
        // first branch.
        if (toBeArchived) {

            persistPromoPushCmd(context, promoPushCmd);
        } else if ("CARD".equals(promoType)) {

           persistVolatilePromoMessage(context, promoPushCmd);
        }

        return promoPushCmd;
    }

    private static PushCmd createOffersUpdated(Context context, Map params) {
        String title = (String) params.get("t");
        String message = (String) params.get("m");
        String method = (String) params.get("url");

        // The notification action is created only when the push has a title or a message; a silent
        // update gets a null notification action.
        boolean pushIsNotificationMessage = (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(message));

        Action pushNotificationAction = pushIsNotificationMessage ? createActionForMethod(context, method) : null;
        // Both calls have effects at creation time: setBadgePushReceived on the badge store and
        // the icon badge count of 1 happen before any action runs.
        Action offersUpdateAction = createMyOffersBadgeAction(context);
        updateBadge(context);

        return new UpdateOffersPushCmd(context, title, message, method, pushNotificationAction, offersUpdateAction);
    }

    private static CouponPushCmd createCouponPush(Context context, Map params) {
        String title = (String) params.get("t");
        String message = (String) params.get("m");
        String method = (String) params.get("url");

        // Only reached for NEW and REDEEMED, so the action here is never null.
        return CouponPushCmd.toCmd(title, message, method, createActionForMethod(context.getApplicationContext(), method));
    }

    /**
     * Returns null for an empty or unrecognised method; each known method maps to its own
     * broadcast action string.
     */
    private static Action createActionForMethod(Context context, String method) {
        if (TextUtils.isEmpty(method)) {
            return null;
        }
        switch (method) {
            case "NEW":
                return createIntentAction(context, "no.meldenia.members.ACTION_NEW_COUPONS");
            case "REDEEMED":
                return createIntentAction(context, "no.meldenia.members.ACTION_REDEEMED_COUPONS");
            case "PROMO":
                return createIntentAction(context, "no.meldenia.members.ACTION_PROMO_MESSAGE");
            case "MY_OFFERS_UPDATED":
                return createIntentAction(context, "no.meldenia.members.ACTION_UPDATED_OFFERS");
        }
        return null;
    }

    private static Action determineCardUpdateAction(Context context, String promoType){
        return "CARD".equals(promoType) ? createIntentAction(context.getApplicationContext(), PromoMessageBroadcastReceiver.CARD_UPDATE_ACTION) : null;
    }

    private static Action createMyOffersBadgeAction(Context context) {
        MyOffersBadgeStore myOffersStore = new MyOffersBadgeStore(context);
        myOffersStore.setBadgePushReceived();
        return createIntentAction(context, PromoMessageBroadcastReceiver.MY_OFFERS_ACTION);
    }

    private static void updateBadge(Context context) {
        IconBadgeHelper iconBadgeHelper = new IconBadgeHelper(context);
        iconBadgeHelper.setMyOffersBadgeCount(1);
        iconBadgeHelper.displayBadgeCount();
    }

    @NonNull
    private static Action createIntentAction(final Context context, final String action) {
        return new Action() {
            @Override
            public void execute() {
                context.sendBroadcast(new Intent(action));
            }
        };
    }

    private static void persistPromoPushCmd(Context context, PromoPushCmd promoPushCmd) {

        PromoMessage promoMessage = PromoMessageMapper.toDomain(promoPushCmd);
        persistPromoMessage(context, promoMessage);
    }

    private static void persistPromoMessage(Context context, PromoMessage promoMessage) {
        getPromoMessageFacade(context).savePromoMessage(promoMessage);
    }

    private static void persistVolatilePromoMessage(Context context, PromoPushCmd promoPushCmd) {

        PromoMessage promoMessage = PromoMessageMapper.toDomain(promoPushCmd);
        getPromoMessageFacade(context).saveVolatilePromoMessage(promoMessage);
    }

    @NonNull
    private static PromoMessageFacade getPromoMessageFacade(Context context) {
        // A new facade is built per call, so no state is shared between saves.
        return new PromoMessageFacade(context);
    }
}
