/*
 * Listens for app broadcasts about promo cards, inbox updates and the offers badge, and registers
 * only the actions that suit the hosting activity. It forwards each broadcast to one bound
 * listener. bindListener must be called before any broadcast arrives, since onReceive calls the
 * listener directly.
 */
package no.meldenia.members.promo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import no.meldenia.members.main.MainActivity;
import no.meldenia.members.promo.inbox.PromoMessageInboxActivity;

public class PromoMessageBroadcastReceiver extends BroadcastReceiver {
    private PromoMessageBroadcastListener listener;

    public static String CARD_UPDATE_ACTION = "no.meldenia.members.CARD_UPDATE";
    public static String INBOX_UPDATE_ACTION = "no.meldenia.members.INBOX_UPDATE";
    public static String MY_OFFERS_ACTION = "no.meldenia.members.MY_OFFERS";

    public PromoMessageBroadcastReceiver() {

    }

    public void bindListener(PromoMessageBroadcastListener listener) {
        this.listener = listener;
    }

    /**
     * MainActivity gets the card-update and offers-badge actions, the inbox activity gets inbox
     * updates, and any other activity registers nothing. Each call registers this same receiver
     * again.
     */
    public void registerWithActivity(Activity activity) {
        if (activity instanceof MainActivity) {
            registerToPromoCardBroadcasts(activity);
            registerToMyOffersBadgeBroadcast(activity);

        } else if (activity instanceof PromoMessageInboxActivity) {
            registerToInboxUpdateBroadCasts(activity);
        }
    }

    private void registerToPromoCardBroadcasts(Activity activity) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CARD_UPDATE_ACTION);
        activity.registerReceiver(this, intentFilter);
    }

    private void registerToInboxUpdateBroadCasts(Activity activity) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INBOX_UPDATE_ACTION);
        activity.registerReceiver(this, intentFilter);
    }

    private void registerToMyOffersBadgeBroadcast(Activity activity) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MY_OFFERS_ACTION);
        activity.registerReceiver(this, intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action other than MY_OFFERS_ACTION goes to onPromoMessageReceived, which covers both
        // card and inbox updates.
        if(MY_OFFERS_ACTION.equals(intent.getAction())) {
            listener.onMyOffersBadgePushReceived();
        } else {
            listener.onPromoMessageReceived();
        }
    }
}
