/*
 * Delivers GCM messages through GoogleCloudMessaging and runs the receiving code as a device
 * would. deliver() hands over a bundle of key/value pairs, drains the main looper so the receiver
 * runs, takes the service intent the receiver started, and calls GcmIntentService.onHandleIntent
 * with it. The tests then check the posted notifications by id, their channel and content intent,
 * the broadcasts sent, and promo messages stored for the inbox and the main page card. Each
 * command appears to use its own notification id: 1 for NEW, 2 for REDEEMED and 4 for PROMO.
 */
package no.meldenia.members.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import no.meldenia.members.R;
import no.meldenia.members.domain.PromoMessage;
import no.meldenia.members.promo.card.ClassicPromoCardView;
import no.meldenia.members.promo.card.PromoCardActionListener;
import no.meldenia.members.promo.inbox.PromoMessageInboxActivity;
import no.meldenia.members.promo.message.PromoMessageActivity;
import no.meldenia.members.promo.storage.PromoMessageFacade;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * GCM messages delivered by the stand-in reach GcmBroadcastReceiver and GcmIntentService as on a
 * device: the notification that opens the app's screen, and the command's broadcasts and storage.
 */
@RunWith(RobolectricTestRunner.class)
public class GcmPushMessageTest {

    /**
     * The same sender id is registered in setUp and passed to every deliverMessage call.
     */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private Application app;
    private NotificationManager notificationManager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Registers before each test. deliver() asserts that deliverMessage accepted the message.
        GoogleCloudMessaging.getInstance(app).register(SENDER_ID);
    }

    /** Delivers the message as GCM does and runs the service on the intent the receiver started. */
    private void deliver(String... keysAndValues) {
        // Arguments alternate key, value. An odd count would throw when i + 1 runs past the end.
        Bundle data = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        assertTrue(GoogleCloudMessaging.getInstance(app).deliverMessage(SENDER_ID, data));
        // Runs the receiver, which starts the service, before the service intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        // getNextStartedService removes the intent it returns, so each delivery reads its own
        // intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a started IntentService, so the service is created and handles
        // the intent here on the test thread.
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
        // Drains work the service posted to the main looper, such as the update the open inbox
        // reacts to.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scans every broadcast the app has sent so far for an exact action match, and returns false
     * when there is none.
     */
    private boolean broadcastSent(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void newCouponsPushPostsNotificationThatOpensCouponListAndBroadcastsRefresh() {
        // "url" carries the command, "t" the title and "m" the text.
        deliver("url", "NEW", "t", "Nye kuponger", "m", "Du har fått 3 nye kuponger");

        Notification notification = shadowOf(notificationManager).getNotification(1);
        assertEquals("Nye kuponger", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The notification must be on the coupon channel, and that channel must exist on the
        // manager.
        assertEquals("no.meldenia.member.CHANNEL_COUPON", notification.getChannelId());
        assertNotNull(notificationManager.getNotificationChannel("no.meldenia.member.CHANNEL_COUPON"));

        // StartupActivity opens the coupon list for this action.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("no.meldenia.members.ACTION_NEW_COUPONS", opened.getAction());
        assertEquals("no.meldenia.members.StartupActivity", opened.getComponent().getClassName());

        assertTrue(broadcastSent("no.meldenia.members.ACTION_NEW_COUPONS"));
    }

    @Test
    public void pushTurnedOffByUserPostsNoNotificationButStillRefreshes() {
        // With push turned off in the app, the REDEEMED command must post no notification under id
        // 2 but must still send its refresh broadcast.
        new PushTokenPersistor(app).setPushEnabledInAppByUser(false);

        deliver("url", "REDEEMED", "t", "Kupong brukt", "m", "Du brukte en kupong");

        assertNull(shadowOf(notificationManager).getNotification(2));
        assertTrue(broadcastSent("no.meldenia.members.ACTION_REDEEMED_COUPONS"));
    }

    @Test
    public void promoPushIsStoredAndShownInOpenInboxAndAsCard() {
        // The inbox is open before delivery and starts with its empty view showing.
        PromoMessageInboxActivity inbox = Robolectric.buildActivity(PromoMessageInboxActivity.class).setup().get();
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.promoMessageEmptyView).getVisibility());

        // The promotion's fields arrive as flat string pairs, with "toBeArchived" given as the
        // string "true".
        deliver("url", "PROMO", "t", "Sommerfest", "m", "Velkommen til sommerfest i butikken",
                "promotionType", "CARD", "cardType", "CLASSIC", "toBeArchived", "true",
                "actionUrl", "https://shop.example/sommer", "actionText", "Les mer",
                "expiresAt", "2099-06-30 23:59");

        // The notification carries the message to StartupActivity.
        Intent opened = shadowOf(shadowOf(notificationManager).getNotification(4).contentIntent).getSavedIntent();
        assertEquals("no.meldenia.members.ACTION_PROMO_MESSAGE", opened.getAction());
        assertEquals("Sommerfest", ((PromoMessage) opened.getSerializableExtra("promo_extra")).getTitle());

        // The open inbox heard the update and lists the message; a tap opens it.
        RecyclerView list = inbox.findViewById(R.id.promoMessageRecyclerView);
        // Rows are created only after measure and layout. Without these two calls getChildCount
        // stays 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(View.GONE, inbox.findViewById(R.id.promoMessageEmptyView).getVisibility());
        // Exactly one row means the message was stored once and the inbox reloaded after the
        // delivery.
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Velkommen til sommerfest i butikken",
                ((TextView) row.findViewById(R.id.promoMessageTextView)).getText().toString());
        row.performClick();
        Intent message = shadowOf(inbox).getNextStartedActivity();
        assertEquals(PromoMessageActivity.class.getName(), message.getComponent().getClassName());

        // The same message is the main page's card.
        PromoMessage card = new PromoMessageFacade(app).getLatestPromoMessage();
        // The "cardType" value "CLASSIC" comes back as the CLASSIC enum on the latest stored
        // message.
        assertEquals(PromoMessage.PromoCardType.CLASSIC, card.getCardType());
        ClassicPromoCardView cardView = new ClassicPromoCardView(inbox);
        // The listener does nothing, because only the bound texts are checked.
        cardView.bind(card.getCardType(), new PromoCardActionListener() {
            @Override
            public void onCardHideButtonClicked() {
            }

            @Override
            public void onCardActionButtonClicked() {
            }
        }, card.getTitle(), card.getMessage(), card.getActionText(), card.getActionUrl(), card.getPictureUrl());
        assertEquals("Sommerfest", ((TextView) cardView.findViewById(R.id.promoCardtitleView)).getText().toString());
        // The action text "Les mer" must show in upper case on the button.
        assertEquals("LES MER", ((Button) cardView.findViewById(R.id.promoCardActionButton)).getText().toString());
    }
}
