/*
 * Starts the Flutter host activity under Robolectric and plays the Dart side of its method
 * channels through a helper on the engine's messenger, so each test sends a call as Dart would and
 * reads the reply. The tests cover opening the web screen and the events its link handling sends
 * back, analytics events, and encrypting strings. They also cover the member data message, which
 * is stored and drawn on the home-screen widget as a QR code. Widget checks decode that code back
 * from the image's pixels and read the alarm set for the code's expiry. One test follows that
 * alarm into the background engine and its isolate.
 */
package no.meldenia.app2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import app.extensions.store.AppExtensionsStore;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import io.flutter.plugin.common.FlutterException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import keystore.AndroidKeyStoreProvider;
import no.meldenia.app2020.webview.WebViewActivity;
import no.meldenia.app2020.webview.WebviewConfig;
import no.meldenia.app2020.widget.CoopAppWidgetProvider;
import no.meldenia.app2020.widget.WidgetController;
import no.meldenia.members.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;

import widget.WidgetBackground;

/** The Flutter host activity's channels, talked to as Dart does. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityChannelsTest {
    /**
     * The application context, used for the widget manager, the alarm manager and the data store
     * lookups.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private DartSide dart;

    @Before
    public void startHost() {
        // Installed before the activity is built, so key store calls made by the host or its
        // channels find the provider.
        AndroidKeyStoreProvider.install();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The helper sends on the same messenger the channels are registered on, so calls reach
        // the host's handlers as Dart's would.
        dart = new DartSide(activity.getFlutterEngine().getDartExecutor().getDartMessenger());
    }

    @Test
    public void startWebViewOpensTheScreenAndItsLinksRaiseEvents() throws Exception {
        // Subscribed before the screen opens. Three events are expected in the end, with the two
        // link events at indexes 1 and 2.
        List<Object> events = dart.listen("no.meldenia/webviewEvents");
        // internalUrls lists the scheme, host and path that count as internal. With
        // allowAllUrlsInWebview false, any other host leaves the web view.
        String config = "{\"url\":\"https://shop.example/start\",\"title\":\"Butikk\",\"userAgent\":\"ua\","
                + "\"allowAllUrlsInWebview\":false,\"additionalHeaders\":null,\"enableJavascript\":true,"
                + "\"decoration\":null,\"webviewType\":\"generic\","
                + "\"internalUrls\":[{\"scheme\":\"https\",\"host\":\"shop.example\",\"path\":\"/\"}]}";
        assertEquals(true, dart.invoke("no.meldenia/webviewCommands", "startWebView", config));

        // The host answers true and starts the web screen with the parsed config as a serializable
        // extra under CONFIG.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        WebviewConfig sent = (WebviewConfig) started.getSerializableExtra("CONFIG");
        assertEquals("https://shop.example/start", sent.getUrl());

        WebViewActivity webViewActivity = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        WebView webView = webViewActivity.findViewById(R.id.webView);
        assertEquals("https://shop.example/start", shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Called by hand because nothing here actually loads the page; the link checks come after
        // it.
        client.onPageFinished(webView, "https://shop.example/start");
        // false means the web view loads the link itself: the cart URL has the internal host and
        // lies under the path /.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://shop.example/cart"));
        // A link to another host is not loaded here but opened outside.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://other.example/"));
        // Idled so that events queued on the main thread reach the listener before they are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, events.size());
        // The event is JSON text with the url field written before eventType.
        assertTrue(events.get(1).toString().contains("\"url\":\"https://shop.example/cart\",\"eventType\":\"internalUrlWillOpen\""));
        assertTrue(events.get(2).toString().contains("\"eventType\":\"externalUrlOpened\""));
        Intent browser = shadowOf(webViewActivity).getNextStartedActivity();
        assertEquals(Uri.parse("https://other.example/"), browser.getData());
    }

    @Test
    public void aStoreLinkOpensOutsideWithItsCaseKept() throws Exception {
        String config = "{\"url\":\"https://shop.example/start\",\"title\":\"Butikk\",\"userAgent\":\"ua\","
                + "\"allowAllUrlsInWebview\":false,\"additionalHeaders\":null,\"enableJavascript\":true,\"decoration\":null,"
                + "\"webviewType\":\"generic\",\"internalUrls\":[]}";
        dart.invoke("no.meldenia/webviewCommands", "startWebView", config);
        // With an empty internal list, every link other than the loaded page is handled outside
        // the web view.
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        WebView webView = screen.findViewById(R.id.webView);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://shop.example/start");

        // The query keeps its upper-case letters and gains utm_id=10 after the existing kode
        // parameter.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://mystore.example/Tilbud?kode=AbC"));
        assertEquals(Uri.parse("https://mystore.example/Tilbud?kode=AbC&utm_id=10"), shadowOf(screen).getNextStartedActivity().getData());
    }

    /** Records what reaches Firebase Analytics. */
    @Implements(FirebaseAnalytics.class)
    public static class ShadowFirebaseAnalytics {
        /**
         * Static so the test can read what the shadow instance recorded; each logged bundle has
         * the event name added under the key event.
         */
        static final List<Bundle> events = new ArrayList<>();

        @Implementation
        protected void logEvent(String name, Bundle params) {
            params.putString("event", name);
            events.add(params);
        }
    }

    @Test
    @Config(shadows = ShadowFirebaseAnalytics.class)
    public void trackEventReachesTheAnalyticsTracker() throws Exception {
        // Each parameter carries its value as text plus a valueType that says how to parse it: 3
        // as an integer, tre as a double, which fails, and TRUE padded with spaces as a boolean.
        String request = "{\"eventName\":\"coupon_used\",\"customParameters\":["
                + "{\"parameterName\":\"count\",\"value\":\"3\",\"valueType\":\"integerValue\"},"
                + "{\"parameterName\":\"price\",\"value\":\"tre\",\"valueType\":\"doubleValue\"},"
                + "{\"parameterName\":\"member\",\"value\":\" TRUE \",\"valueType\":\"booleanValue\"}]}";
        assertEquals(true, dart.invoke("no.meldenia/commandChannelUsageTracking", "trackEvent", request));

        Bundle event = ShadowFirebaseAnalytics.events.get(0);
        assertEquals("coupon_used", event.getString("event"));
        assertEquals(3, event.getInt("count"));
        // A value that does not parse as its type is left out; booleans are read trimmed.
        assertFalse(event.containsKey("price"));
        assertTrue(event.getBoolean("member"));
    }

    @Test
    public void unknownMethodIsNotImplemented() throws Exception {
        // An unknown method name gets the not-implemented reply on both channels, whatever
        // argument is sent.
        assertEquals(DartSide.NOT_IMPLEMENTED, dart.invoke("no.meldenia/webviewCommands", "openSettings", null));
        assertEquals(DartSide.NOT_IMPLEMENTED, dart.invoke("no.meldenia/secureStorageUtil", "wipe", "x"));
    }

    @Test
    public void encryptThenDecryptGivesTheText() throws Exception {
        Object encrypted = dart.invoke("no.meldenia/secureStorageUtil", "encrypt", "hemmelig tekst");
        // The cipher text is two lower-case hex parts joined by an underscore.
        assertTrue(encrypted.toString(), encrypted.toString().matches("[0-9a-f]+_[0-9a-f]+"));
        assertEquals("hemmelig tekst", dart.invoke("no.meldenia/secureStorageUtil", "decrypt", encrypted));

        // A tampered cipher text fails its authentication tag and is answered as an error.
        String tampered = encrypted.toString().substring(0, encrypted.toString().length() - 2) + "00";
        // The last two hex digits become 00, which changes the final byte of the second part.
        Object failed = dart.invoke("no.meldenia/secureStorageUtil", "decrypt", tampered);
        // The failure reaches Dart as a FlutterException whose code is the generic exception text.
        assertEquals("Exception encountered", ((FlutterException) failed).code);
    }

    @Test
    public void appExtensionDataIsStoredAndTheWidgetShowsTheActiveMembershipsCode() throws Exception {
        // Registers a widget instance, so the update that follows the data message has something
        // to draw into.
        int widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(CoopAppWidgetProvider.class, R.layout.app_widget);
        long expiry = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(2);

        // The argument is the JSON built by appExtensionData: two memberships, with the given
        // number as active.
        assertEquals(true, dart.invoke("no.meldenia/commandChannelAppExtensionsSynchronization",
                "AppExtensionDataMessage", appExtensionData("0042", "QR-FOR-42", expiry)));

        // The store keeps the active number as it was sent, leading zeroes included.
        assertEquals("0042", AppExtensionsStore.INSTANCE.loadData(context).getActiveMembershipNumber());
        // Decoding gives the code of the membership numbered 42, not of 7, so 0042 matched 42.
        assertEquals("QR-FOR-42", widgetCode(widgetId));
        // The code's expiry alarm is set 30 seconds before it expires.
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        assertEquals(expiry - 30_000, alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void anExpiredQrCodeIsRefreshedOnItsAlarm() throws Exception {
        int widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(CoopAppWidgetProvider.class, R.layout.app_widget);
        // The expiry is one second in the past, so the widget shows its error view instead of a
        // code.
        dart.invoke("no.meldenia/commandChannelAppExtensionsSynchronization",
                "AppExtensionDataMessage", appExtensionData("42", "OLD-CODE", System.currentTimeMillis() - 1000));
        View widget = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_error_view).getVisibility());

        // The expired code gets an alarm an hour ahead; when it fires, the background engine starts
        // and its Dart isolate sends the new profile.
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Only a lower bound is checked, because the clock keeps moving while the test runs.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(59));
        // Firing the alarm delivers its intent; once the main looper is idled, the background
        // engine exists.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(WidgetBackground.INSTANCE.getEngine());
        CountDownLatch reloaded = new CountDownLatch(1);
        // The background executor has a single thread, so this task runs only after the work
        // queued before it; once the latch opens, that work is done.
        WidgetBackground.INSTANCE.runInBackground(() -> { reloaded.countDown(); return kotlin.Unit.INSTANCE; });
        assertTrue(reloaded.await(5, TimeUnit.SECONDS));

        // A second helper on the background engine's messenger plays its isolate and sends the
        // fresh profile as the isolate's fetch would.
        DartSide isolate = new DartSide(WidgetBackground.INSTANCE.getEngine().getDartExecutor().getDartMessenger());
        assertEquals(true, isolate.invoke("no.meldenia/commandChannelAppExtensionsSynchronization",
                "AppExtensionDataMessage", appExtensionData("42", "NEW-CODE", System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1))));
        // The new code reaches the widget, so messages sent on the background engine's channel
        // update the same store and widget.
        assertEquals("NEW-CODE", widgetCode(widgetId));
    }

    @Test
    public void theWidgetsBackgroundEngineRunsTheDartProgram() {
        // Starting the background update must also start the engine and run Dart's default
        // entrypoint on it.
        new WidgetController(context).updateProfileInBackground();
        assertTrue(WidgetBackground.INSTANCE.getEngine().getDartExecutor().isExecutingDart());
    }

    @Test
    public void aProfileWithoutMembershipsReplacesTheWidgetsCodeWithItsErrorContent() throws Exception {
        int widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(CoopAppWidgetProvider.class, R.layout.app_widget);
        String data = appExtensionData("42", "QR-FOR-42", System.currentTimeMillis() + TimeUnit.HOURS.toMillis(2));
        dart.invoke("no.meldenia/commandChannelAppExtensionsSynchronization", "AppExtensionDataMessage", data);
        // The greedy pattern matches from the first [ to the last ], which are the brackets of the
        // memberships list, so the profile is resent with no memberships.
        dart.invoke("no.meldenia/commandChannelAppExtensionsSynchronization", "AppExtensionDataMessage",
                data.replaceFirst("\\[.*]", "[]"));
        View widget = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_error_view).getVisibility());
    }

    /**
     * First asserts that the error view is hidden. It then copies the image's bitmap into ARGB
     * pixels and gives them to ZXing's QR reader, which returns the encoded text.
     */
    private String widgetCode(int widgetId) throws Exception {
        View widget = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId);
        assertEquals(View.GONE, widget.findViewById(R.id.widget_error_view).getVisibility());
        ImageView image = widget.findViewById(R.id.widget_error_image_view);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** Two memberships; the one numbered 42 is active, matched without its leading zeroes. */
    private static String appExtensionData(String activeNumber, String code, long qrExpiry) {
        // Both memberships share the given expiry; only the code of membership 42 changes between
        // calls.
        return "{\"AppExtensionData\":{\"accessToken\":\"a\",\"refreshToken\":\"r\",\"deviceId\":\"d\",\"userAgent\":\"u\","
                + "\"expiresAt\":0,\"activeMembershipNumber\":\"" + activeNumber + "\",\"profile\":{\"coopId\":1,"
                + "\"firstName\":\"Kari\",\"fullName\":\"Kari Nordmann\",\"memberships\":["
                + membership("7", "QR-FOR-7", qrExpiry) + "," + membership("42", code, qrExpiry) + "]}}}";
    }

    /**
     * The same scan code object is used for scanCode and widgetScanCode, so either field gives the
     * same text.
     */
    private static String membership(String number, String code, long qrExpiry) {
        String scanCode = "{\"type\":\"QR\",\"value\":\"" + code + "\",\"coopay\":false}";
        return "{\"name\":\"Medlem\",\"number\":\"" + number + "\",\"scanCode\":" + scanCode
                + ",\"widgetScanCode\":" + scanCode + ",\"qrCodeExpiryTime\":" + qrExpiry + "}";
    }
}
