/*
 * Stores token "token-42" with AuthPersistor before each test, then builds each web screen from
 * its Launcher intent. What the WebView was told to load is read through ShadowWebView's last
 * loaded URL and extra headers. The WebViewClient's callbacks are called by hand to simulate page
 * events: finishing on a link, or failing an image. The last test clicks the welcome screen's
 * buttons and reads the launches in order.
 */
package no.meldenia.members.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

import java.util.Map;

import no.meldenia.members.R;
import no.meldenia.members.login.LoginActivity;
import no.meldenia.members.login.auth.AuthPersistor;
import no.meldenia.members.login.register.SignUpActivity;
import no.meldenia.members.testing.WebRequests;
import no.meldenia.members.welcome.WelcomeActivity;

/**
 * The web screens load their page, with the stored token where the page needs it; the welcome
 * screen leads to login and sign-up.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Set before any activity is built, so a screen that reads the token at creation sees
        // "token-42".
        new AuthPersistor(context).setToken("token-42");
    }

    private static ShadowWebView webViewOf(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView));
    }

    @Test
    public void genericScreenLoadsItsUrlWithoutTheToken() {
        GenericWebViewActivity activity = Robolectric.buildActivity(GenericWebViewActivity.class,
                GenericWebViewActivity.Launcher.createIntent(context, "https://static.members.example/htmldata/terms/index.html",
                        R.string.terms_and_conditions_title, null, false, "Vilkår")).setup().get();

        assertEquals("https://static.members.example/htmldata/terms/index.html", webViewOf(activity).getLastLoadedUrl());
        // Passes when no extra headers were sent or they lack X-Token, so the generic screen may
        // still send other headers.
        assertFalse(webViewOf(activity).getLastAdditionalHttpHeaders() != null
                && webViewOf(activity).getLastAdditionalHttpHeaders().containsKey("X-Token"));
    }

    @Test
    public void questionnaireSendsTheTokenAndEndsOnTheMainScreenLink() {
        QuestionnaireWebViewActivity activity = Robolectric.buildActivity(QuestionnaireWebViewActivity.class,
                QuestionnaireWebViewActivity.Launcher.createLaunchIntent(context, "https://app.example/questionnaire",
                        R.string.app_name, null, true, null, true)).setup().get();

        assertEquals("https://app.example/questionnaire", webViewOf(activity).getLastLoadedUrl());
        Map<String, String> headers = webViewOf(activity).getLastAdditionalHttpHeaders();
        // The token stored in setUp is sent as the X-Token header.
        assertEquals("token-42", headers.get("X-Token"));

        WebView webView = activity.findViewById(R.id.webView);
        // Finishing on the app's main-screen link must set RESULT_OK and close the screen.
        webViewOf(activity).getWebViewClient().onPageFinished(webView, "coop://mainscreen");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMissingImageLeavesTheQuestionnaireShown() {
        QuestionnaireWebViewActivity activity = Robolectric.buildActivity(QuestionnaireWebViewActivity.class,
                QuestionnaireWebViewActivity.Launcher.createLaunchIntent(context, "https://app.example/questionnaire",
                        R.string.app_name, null, true, null, true)).setup().get();
        WebView webView = activity.findViewById(R.id.webView);

        // This reports a failed image on the page, not the page itself; the screen must leave the
        // WebView visible.
        webViewOf(activity).getWebViewClient().onReceivedError(webView,
                WebRequests.subResource("https://images.example/banner.png"), WebRequests.hostNotFound());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void welcomeLeadsToLoginAndSignUp() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // the intro animation starts after 1.5 s
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // Each click is checked at once because getNextStartedActivity takes intents from the
        // queue in launch order.
        activity.findViewById(R.id.loginButton).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.createUserButton).performClick();
        assertEquals(SignUpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.seeStoresButton).performClick();
        assertEquals("no.meldenia.members.store.list.StoresAndOpeningHoursActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
