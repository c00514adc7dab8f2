/*
 * Tests PromoMessageActivity, opened through its own launch intent, and the screen that
 * PromoActionResolver picks for a message's action. message() builds one complete message and each
 * test changes only the promotion type, link, expiry or action text. The expiry dates are in 2020
 * and 2099, so the results do not depend on the day the tests run. One test stores the message
 * first through PromoMessageFacade, so that the delete button has something to remove.
 */
package no.meldenia.members.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import no.meldenia.members.R;
import no.meldenia.members.domain.PromoMessage;
import no.meldenia.members.promo.message.PromoMessageActivity;
import no.meldenia.members.promo.storage.PromoMessageFacade;
import no.meldenia.members.webview.GenericWebViewActivity;
import no.meldenia.members.webview.QuestionnaireWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The promo message screen and where a message's action leads (PromoActionResolver).
 */
@RunWith(RobolectricTestRunner.class)
public class PromoMessageScreenTest {

    private Context context;

    @Before
    public void setUp() {
        // The application context serves both the launch intents and PromoMessageFacade storage.
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Fills every text field the screen shows, with the fixed ID "m-1" and toBeArchived true.
     * Expiry strings take the form "2099-06-30 23:59", and null means no expiry is given.
     */
    private static PromoMessage message(String promotionType, String actionUrl, String expiresAt) {
        PromoMessage message = new PromoMessage();
        message.setID("m-1");
        message.setTitle("Sommerfest");
        message.setMessage("Velkommen til sommerfest i butikken");
        message.setPromotionType(promotionType);
        message.setActionUrl(actionUrl);
        message.setActionText("Les mer");
        message.setExpiresAt(expiresAt);
        message.setToBeArchived(true);
        message.setDateOfSending("01.06.2026");
        return message;
    }

    /**
     * setup() creates, starts and resumes the screen, so its views are bound before any click.
     */
    private Activity open(PromoMessage message) {
        return Robolectric.buildActivity(PromoMessageActivity.class,
                PromoMessageActivity.createLaunchIntent(context, message)).setup().get();
    }

    @Test
    public void messageWithWebLinkOpensBrowserAndDeleteRemovesIt() {
        PromoMessageFacade facade = new PromoMessageFacade(context);
        // The message is saved and then read back, so the screen shows the stored copy that the
        // delete button removes.
        facade.savePromoMessage(message("NO", "https://shop.example/sommer", "2099-06-30 23:59"));
        Activity screen = open(facade.getPromoMessages().get(0));

        assertEquals("Sommerfest", ((TextView) screen.findViewById(R.id.promoMessageTitleView)).getText().toString());
        // An expiry in 2099 has not passed, so the expired marker stays GONE.
        assertEquals(View.GONE, screen.findViewById(R.id.promoMessageExpiredView).getVisibility());

        screen.findViewById(R.id.promoMessageActionButton).performClick();
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example/sommer", browser.getDataString());

        // Deleting must both empty the stored list and finish the screen.
        screen.findViewById(R.id.promoMessageDeleteButton).performClick();
        assertTrue(facade.getPromoMessages().isEmpty());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void expiredMessageIsMarkedAndItsActionLeadsToMainScreen() {
        // An expiry in 2020 has passed. The screen must show the marker, and the action must go to
        // MainActivity instead of the link.
        Activity screen = open(message("NO", "https://shop.example/sommer", "2020-06-30 23:59"));

        assertEquals(View.VISIBLE, screen.findViewById(R.id.promoMessageExpiredView).getVisibility());
        screen.findViewById(R.id.promoMessageActionButton).performClick();
        assertEquals("no.meldenia.members.main.MainActivity",
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void messageWithoutActionTextStillActs() {
        PromoMessage message = message("NO", "https://shop.example/sommer", null);
        // With no action text, the button must still open the link.
        message.setActionText(null);
        Activity screen = open(message);

        screen.findViewById(R.id.promoMessageActionButton).performClick();

        assertEquals("https://shop.example/sommer", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void linkWithoutProtocolShowsErrorAndOpensNothing() {
        // The link has no scheme. A click must start no activity and must show a toast.
        Activity screen = open(message("NO", "shop.example/sommer", null));

        screen.findViewById(R.id.promoMessageActionButton).performClick();

        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void actionLeadsToScreenByPromotionType() throws Exception {
        // FULLSCREEN maps to GenericWebViewActivity, and the link is passed in the "url" extra.
        Intent fullscreen = PromoActionResolver.INSTANCE.createLaunchIntentForPromoAction(context,
                message("FULLSCREEN", "https://shop.example/sommer", null), false);
        assertEquals(GenericWebViewActivity.class.getName(), fullscreen.getComponent().getClassName());
        assertEquals("https://shop.example/sommer", fullscreen.getStringExtra("url"));

        PromoMessage questionnaire = message("CARD", "https://shop.example/sporsmal", null);
        // A CARD message that asks for web content in the app maps to QuestionnaireWebViewActivity
        // instead.
        questionnaire.setShowWebContentInAp(true);
        assertEquals(QuestionnaireWebViewActivity.class.getName(), PromoActionResolver.INSTANCE
                .createLaunchIntentForPromoAction(context, questionnaire, false).getComponent().getClassName());

        // An archived message opened from its notification shows in the message screen.
        Intent fromNotification = PromoActionResolver.INSTANCE.createLaunchIntentForPromoAction(context,
                message("NO", "https://shop.example/sommer", null), true);
        assertEquals(PromoMessageActivity.class.getName(), fromNotification.getComponent().getClassName());
        // The whole message travels as a Serializable under "promo_extra".
        assertEquals("Sommerfest", ((PromoMessage) fromNotification.getSerializableExtra("promo_extra")).getTitle());
    }
}
