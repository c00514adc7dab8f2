/*
 * Walks one member through mobile-payment onboarding against MemberServer: the terms screen, the
 * identification web view, PIN creation and the card wallet web view. setUp logs the member in and
 * tearDown stops the server. The identification page is not driven inside the web view. Instead,
 * browse fetches its HTML directly, copies the session field into a request, reads the redirect's
 * Location without following it and hands that URL to the web view client. The tests then wait for
 * each screen to finish and check the next started activity and the member's payment state in the
 * server data.
 */
package no.meldenia.members.payment.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import no.meldenia.members.R;
import no.meldenia.members.server.MemberServer;
import no.meldenia.members.testing.WebRequests;

import static no.meldenia.members.payment.PaymentTestSupport.startAndLogIn;
import static no.meldenia.members.payment.PaymentTestSupport.runUntil;

/**
 * Onboarding to mobile payment against the member server stand-in: the terms, the identification
 * page (driven as a browser would), the PIN and the card wallet.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentOnboardingTest {

    /**
     * The member id the tests log in as; kari and paymentState read this member's data.
     */
    private static final String KARI = "kari@example.no";

    @Before
    public void setUp() throws Exception {
        startAndLogIn(KARI, "Hemmelig1");
    }

    @After
    public void tearDown() {
        MemberServer.stop();
    }

    private static JsonObject kari() {
        return MemberServer.data().member(KARI);
    }

    /**
     * The onboarding state sits under profile.features.mobilePayment.state in the member's JSON.
     * It reads ACTIVE_ON_DEVICE after a PIN is created and INACTIVE after a rejected
     * identification.
     */
    private static String paymentState() {
        return kari().getAsJsonObject("profile").getAsJsonObject("features")
                .getAsJsonObject("mobilePayment").get("state").getAsString();
    }

    private static Intent next(Activity activity) {
        // Returns the next activity started from the given one, or null if there is none. The
        // shadow removes it as it is read, so each call sees a newer start.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** From the terms to the identification page, loaded in the web view. */
    private BankIdWebViewActivity openIdentification() {
        PaymentOnBoardingActivity onboarding = Robolectric.buildActivity(PaymentOnBoardingActivity.class).setup().get();
        onboarding.findViewById(R.id.bankIdButton).performClick();
        // With the box unchecked, the button starts nothing, which next shows as null.
        assertNull("the terms must be accepted first", next(onboarding));

        ((CheckBox) onboarding.findViewById(R.id.checkBox)).setChecked(true);
        onboarding.findViewById(R.id.bankIdButton).performClick();
        Intent bankId = next(onboarding);
        assertEquals(BankIdWebViewActivity.class.getName(), bankId.getComponent().getClassName());

        BankIdWebViewActivity activity = Robolectric.buildActivity(BankIdWebViewActivity.class, bankId).setup().get();
        // The web view gets its URL only after the main looper has run, so the test waits until
        // the web view reports a loaded URL.
        runUntil(() -> shadowOf(webView(activity)).getLastLoadedUrl() != null);
        return activity;
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    private static String get(String url) throws Exception {
        // Fetches a page over HTTP outside the web view and reads the whole body as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** What the identification page's form or link leads to: the return URL it redirects to. */
    private static String browse(BankIdWebViewActivity activity, String query) throws Exception {
        String pageUrl = shadowOf(webView(activity)).getLastLoadedUrl();
        String page = get(pageUrl);
        // The session value is taken from the page's form field; if it is missing, the assertion
        // message prints the whole page.
        Matcher session = Pattern.compile("name=\"session\" value=\"([^\"]+)\"").matcher(page);
        assertTrue(page, session.find());
        // The absolute path is resolved against the page URL, which keeps the server's host and
        // port whatever path the page had.
        URL url = new URL(new URL(pageUrl), "/bankid/identified?session=" + session.group(1) + "&" + query);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Redirects are not followed, so the 302 and its Location, the return URL, can be read and
        // passed to the web view client by hand.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        String returnUrl = connection.getHeaderField("Location");
        connection.disconnect();
        // The web view hands the app's own scheme to its client.
        assertTrue(shadowOf(webView(activity)).getWebViewClient().shouldOverrideUrlLoading(webView(activity), returnUrl));
        return returnUrl;
    }

    @Test
    public void identifiedOwnerCreatesAPinAndReachesTheWallet() throws Exception {
        BankIdWebViewActivity bankId = openIdentification();

        // This national id is accepted as the owner's, so the identification screen finishes and
        // starts PIN input.
        browse(bankId, "nationalId=29028412345");
        runUntil(bankId::isFinishing);
        Intent pinIntent = next(bankId);
        assertEquals(PinInputActivity.class.getName(), pinIntent.getComponent().getClassName());

        PinInputActivity pinInput = Robolectric.buildActivity(PinInputActivity.class, pinIntent).setup().get();
        PinCodeView pinCodeView = pinInput.findViewById(R.id.pinCodeView);
        // The PIN is typed twice, once to create it and once to repeat it. Matching entries store
        // it on the server and finish the screen.
        pinCodeView.getHiddenTextViewReference().setText("1357");
        pinCodeView.getHiddenTextViewReference().setText("1357");
        runUntil(pinInput::isFinishing);

        // The server now holds the new PIN and marks payment as active on this device.
        assertEquals("1357", kari().getAsJsonObject("payment").get("pin").getAsString());
        assertEquals("ACTIVE_ON_DEVICE", paymentState());
        Intent walletIntent = next(pinInput);
        assertEquals(WalletWebViewActivity.class.getName(), walletIntent.getComponent().getClassName());

        WalletWebViewActivity wallet = Robolectric.buildActivity(WalletWebViewActivity.class, walletIntent).setup().get();
        runUntil(() -> shadowOf(webView(wallet)).getLastLoadedUrl() != null);
        // The wallet page is fetched directly and checked for the member's full name.
        assertTrue(get(shadowOf(webView(wallet)).getLastLoadedUrl()).contains("Kari Nordmann"));
    }

    @Test
    public void repeatedPinMustMatch() {
        // Builds PIN creation directly from an intent with a context string and CREATE_PIN mode,
        // without going through identification.
        Intent intent = PinInputActivity.Companion.createIntent(
                org.robolectric.RuntimeEnvironment.getApplication(), "ctx", PinInputActivity.PinMode.CREATE_PIN);
        PinInputActivity pinInput = Robolectric.buildActivity(PinInputActivity.class, intent).setup().get();
        PinCodeView pinCodeView = pinInput.findViewById(R.id.pinCodeView);
        pinCodeView.getHiddenTextViewReference().setText("1357");
        // A different second entry leaves the screen open, shows the not-matching warning and puts
        // the PIN view in error mode.
        pinCodeView.getHiddenTextViewReference().setText("7531");

        assertEquals(pinInput.getString(R.string.payment_pin_not_matching_warning),
                ((android.widget.TextView) pinInput.findViewById(R.id.pinCodeMessageView)).getText().toString());
        assertTrue(pinCodeView.getIsInErrorMode());
    }

    @Test
    public void someoneElseThanTheOwnerIsRejected() throws Exception {
        BankIdWebViewActivity bankId = openIdentification();

        // A national id that is not the member's ends in the rejected screen and leaves the state
        // INACTIVE.
        browse(bankId, "nationalId=01017012345");
        runUntil(bankId::isFinishing);

        assertEquals(PaymentOnboardingRejectedActivity.class.getName(), next(bankId).getComponent().getClassName());
        assertEquals("INACTIVE", paymentState());
    }

    @Test
    public void aMissingImageLeavesTheIdentificationPageShown() {
        BankIdWebViewActivity bankId = openIdentification();
        String page = shadowOf(webView(bankId)).getLastLoadedUrl();

        // A 404 for a sub-resource such as an image is reported to the client; the page stays
        // visible and the web view loads no other URL.
        shadowOf(webView(bankId)).getWebViewClient().onReceivedHttpError(webView(bankId),
                WebRequests.subResource("https://cdn.bank.example/logo.png"),
                new WebResourceResponse("image/png", null, 404, "Not Found", null, null));
        assertEquals(View.VISIBLE, webView(bankId).getVisibility());
        assertEquals(page, shadowOf(webView(bankId)).getLastLoadedUrl());
    }

    @Test
    public void walletShowsAnErrorWhenItsAddressIsRefused() {
        // Kari has not activated mobile payment yet, so the server refuses the wallet's address.
        WalletWebViewActivity wallet = Robolectric.buildActivity(WalletWebViewActivity.class).setup().get();
        // The wallet is built without an intent. The progress bar going away marks the end of
        // loading, which here ends with the server error text.
        runUntil(() -> wallet.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(wallet.getString(R.string.error_server),
                ((TextView) wallet.findViewById(R.id.errorTextView)).getText().toString());
    }

    @Test
    public void cancelledIdentificationOffersARetry() throws Exception {
        BankIdWebViewActivity bankId = openIdentification();
        String firstPage = shadowOf(webView(bankId)).getLastLoadedUrl();

        // Cancelling redirects to a return URL ending in /auth/fail, and that makes the retry
        // button visible.
        assertTrue(browse(bankId, "cancel=true").endsWith("/auth/fail"));
        View retry = bankId.findViewById(R.id.retryAuthenticationButton);
        assertEquals(View.VISIBLE, retry.getVisibility());

        retry.performClick();
        // The wait skips about:blank as well as the first page's URL, so it ends only once a
        // different identification page is loaded.
        runUntil(() -> !shadowOf(webView(bankId)).getLastLoadedUrl().equals("about:blank")
                && !shadowOf(webView(bankId)).getLastLoadedUrl().equals(firstPage));
        // Once a new page is loading, the retry button is hidden again.
        assertEquals(View.GONE, retry.getVisibility());
    }
}
