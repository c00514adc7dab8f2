package id.aera.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aera.auth.AuthenticationMode;
import aera.auth.ErrorCode;
import aera.common.AuthResult;
import aera.common.BundleKeys;
import aera.common.IdentityController;
import aera.common.KeystoreKeyManager;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import auth.ViewIds;
import identity.IdentityService;
import keystore.AndroidKeyStoreProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.security.KeyStore;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * The registration screen as IdentityController starts it: the page's bridge calls, key
 * generation, the device-credential step and the payload sent to the identity service.
 */
@RunWith(RobolectricTestRunner.class)
public class InitializationActivityTest {

    private IdentityService service;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // Must run before anything asks for "AndroidKeyStore", which Robolectric does not provide
        // itself.
        AndroidKeyStoreProvider.install();
        service = IdentityService.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Device and keyguard both secure, so the lock-screen mode's checks pass and the
        // credential step is reached.
        shadowOf(host.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        shadowOf(host.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        // A fixed ANDROID_ID, so every run sees the same value.
        Settings.Secure.putString(host.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    @After
    public void tearDown() {
        service.stop();
    }

    private InitializationActivity startRegistration() throws Exception {
        return startRegistration(AuthenticationMode.RequireSecureLockScreenAuthentication);
    }

    private InitializationActivity startRegistration(AuthenticationMode mode) throws Exception {
        new IdentityController(host).startInitialization(mode,
                "https://idservice.example/view/start", new HashMap<>());
        // Robolectric records the start without launching, so the screen is built from the
        // recorded intent.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The request code for registration; IxdeTorTest asserts the same one for bankId.
        assertEquals(11335, started.requestCode);
        InitializationActivity activity = Robolectric.buildActivity(InitializationActivity.class, started.intent).setup().get();
        // the keys made ahead of the page (the message key) are ready
        await(() -> host.getSharedPreferences("DSTORE", 0).contains("AD"));
        return activity;
    }

    private static void bridge(InitializationActivity activity, String name, String method, Object... args) throws Exception {
        // The object the page calls, as registered on the web view under name ("handler" or
        // "errHandler").
        Object handler = shadowOf(activity.session.webView).getJavascriptInterface(name);
        Class<?>[] types = new Class<?>[args.length];
        // Every argument is passed as a String, so only methods taking all Strings are found.
        java.util.Arrays.fill(types, String.class);
        java.lang.reflect.Method call = handler.getClass().getMethod(method, types);
        // Needed when the handler's class is not public, even though the method is.
        call.setAccessible(true);
        call.invoke(handler, args);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // At most 200 rounds of 50 ms, about 10 seconds. Each round runs the main looper's pending
        // work, so results posted back from other threads get handled.
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    /**
     * The registration record is encrypted to the service's key embedded in the SDK, which can't be
     * read here: after the keys and the device credential, the flow ends on that error and nothing
     * reaches the service.
     */
    @Test
    public void thePageSuccessLeadsToKeyGenerationAndTheCredentialStep() throws Exception {
        final InitializationActivity activity = startRegistration();

        bridge(activity, "handler", "handleAuthenticationResponse", "serial-1",
                "2f1c3a44-8f9e-4a51-9d3f-6a2b7c1e0d55", "YXR0ZXN0YXRpb24=");
        // Peeks, so the credential request is still there for getNextStartedActivityForResult
        // below.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // All three keys exist before the credential screen's result is given.
        assertTrue(keyStore.containsAlias(KeystoreKeyManager.baseKeyAlias));
        assertTrue(keyStore.containsAlias(KeystoreKeyManager.l3KeyAlias));
        assertTrue(keyStore.containsAlias(KeystoreKeyManager.msgKeyAlias));
        ShadowActivity.IntentForResult credential = shadowOf(activity).getNextStartedActivityForResult();
        // The device-credential request; its intent is handed back with RESULT_OK as if the user
        // confirmed.
        assertEquals(12010, credential.requestCode);

        shadowOf(activity).receiveResult(credential.intent, Activity.RESULT_OK, null);

        await(activity::isFinishing);
        // 12023 is the result code this screen finishes with on this error; IxdeTorTest feeds it
        // back the same way.
        assertEquals(12023, shadowOf(activity).getResultCode());
        AuthResult result = shadowOf(activity).getResultIntent().getParcelableExtra(BundleKeys.initializationBundleName);
        assertEquals(ErrorCode.INITIALIZATION_SECURE_REQUEST_ERROR, result.error.getCode());
        assertEquals(0, service.registrations().size());
    }

    /** App-PIN registration: its keys in secure hardware, the PIN screen, then the embedded key's error. */
    @Test
    public void theAppPinRegistrationReachesThePinScreen() throws Exception {
        final InitializationActivity activity = startRegistration(AuthenticationMode.RequireBiometricOrAppPinAuthentication);

        bridge(activity, "handler", "handleAuthenticationResponse", "serial-1",
                "2f1c3a44-8f9e-4a51-9d3f-6a2b7c1e0d55", "YXR0ZXN0YXRpb24=");
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pinScreen = shadowOf(activity).getNextStartedActivityForResult();
        // The PIN screen's request code, taking the place of the credential step in this mode.
        assertEquals(12012, pinScreen.requestCode);
        PActivity pin = Robolectric.buildActivity(PActivity.class, pinScreen.intent).setup().get();
        // The same four digits twice: entered, then confirmed.
        for (int key : new int[]{ViewIds.DIGIT_KEY_2, ViewIds.DIGIT_KEY_7, ViewIds.DIGIT_KEY_9, ViewIds.DIGIT_KEY_4,
                ViewIds.DIGIT_KEY_2, ViewIds.DIGIT_KEY_7, ViewIds.DIGIT_KEY_9, ViewIds.DIGIT_KEY_4}) {
            pin.findViewById(key).performClick();
        }
        // The PIN screen's own result is passed back unchanged.
        shadowOf(activity).receiveResult(pinScreen.intent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());

        await(activity::isFinishing);
        AuthResult result = shadowOf(activity).getResultIntent().getParcelableExtra(BundleKeys.initializationBundleName);
        assertEquals(ErrorCode.INITIALIZATION_SECURE_REQUEST_ERROR, result.error.getCode());
    }

    @Test
    public void thePageCancelCodeEndsAsCancelled() throws Exception {
        InitializationActivity activity = startRegistration();

        // "1000" is the code the page sends for cancel, mapped to USER_CANCELLED.
        bridge(activity, "errHandler", "handleAuthenticationError", "1000");
        // One idle runs what the bridge posted to the main thread; nothing is polled here.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        Intent data = shadowOf(activity).getResultIntent();
        AuthResult result = data.getParcelableExtra(BundleKeys.initializationBundleName);
        assertEquals(ErrorCode.USER_CANCELLED, result.error.getCode());
        assertEquals(0, service.registrations().size());
    }
}
