package ixdetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aera.common.AesGcmCipher;
import aera.auth.AuthenticationMode;
import aera.auth.ErrorCode;
import aera.auth.SdkError;
import aera.common.AuthConfig;
import aera.common.AuthResult;
import aera.common.BundleKeys;
import android.app.Activity;
import android.content.Intent;
import aera.common.KeystoreKeyManager;
import aera.common.PolicyRecord;
import aera.common.PrefsStore;
import android.app.KeyguardManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import app.logging.ExpiryPolicy;
import core.AuthSettings;

import id.aera.sdk.core.InitializationActivity;
import id.aera.sdk.core.UsageActivity;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;
import keystore.AndroidKeyStoreProvider;
import no.meldenia.app2020.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The identity SDK's Flutter channel, as Dart calls it on the host activity's engine. */
@RunWith(RobolectricTestRunner.class)
public class IxdeTorTest {

    private MainActivity activity;
    private MethodChannel dart;

    @Before
    public void setUp() {
        // Installed before the activity builds its engine and plugins.
        AndroidKeyStoreProvider.install();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Calls sent here reach the handler the activity registered under this name, as if they
        // came from Dart.
        dart = new MethodChannel(activity.getFlutterEngine().getDartExecutor().getDartMessenger(),
                "no.giantleap/commandChannelAera");
    }

    private String[] call(String method, Object arguments) {
        // The reply is read right after invokeMethod, so only handlers that answer synchronously
        // leave a value; otherwise [0] stays null.
        final String[] answer = new String[1];
        dart.invokeMethod(method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                // Successful replies are JSON strings.
                answer[0] = (String) result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                // Errors reduce to their code, as in "error:IllegalArgument".
                answer[0] = "error:" + errorCode;
            }

            @Override
            public void notImplemented() {
                answer[0] = "notImplemented";
            }
        });
        return answer;
    }

    @Test
    public void isInitializedOnAFreshInstallAnswersFalse() {
        // data is the string "false", not a boolean.
        assertEquals("{\"result\":\"Success\",\"data\":\"false\"}", call("isInitialized", null)[0]);
    }

    @Test
    public void checkDeviceCapabilityAnswersPerCapability() {
        assertEquals("{\"result\":\"Success\",\"data\":\"false\"}",
                call("checkDeviceCapability", "{\"aeraDeviceCapability\":\"appPin\"}")[0]);
        // This capability name answers with an IllegalArgument error rather than false.
        assertEquals("error:IllegalArgument",
                call("checkDeviceCapability", "{\"aeraDeviceCapability\":\"biometricHw\"}")[0]);
    }

    @Test
    public void deleteSdkClearsTheKeys() throws Exception {
        // Any entry under the base alias will do; deleteSdk must remove it.
        new AesGcmCipher().generateKey(1, KeystoreKeyManager.baseKeyAlias, null);

        assertEquals("{\"result\":\"Success\",\"data\":\"true\"}", call("deleteSdk", null)[0]);

        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        assertFalse(keyStore.containsAlias(KeystoreKeyManager.baseKeyAlias));
    }

    @Test
    public void checkCompatibilityReportsTheBiometricState() {
        // Only the device is marked secure; no biometric hardware is set up.
        shadowOf(activity.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);

        String biometric = call("checkCompatibility",
                "{\"initializationMode\":\"RequireBiometricAuthentication\",\"runFullTest\":false}")[0];
        // An error still carries data "false" alongside its code.
        assertTrue(biometric, biometric.startsWith("{\"result\":\"Error\",\"errorCode\":\"BIOMETRIC_NOT_SUPPORTED\""));
        assertTrue(biometric, biometric.contains("\"data\":\"false\""));
        assertEquals("{\"result\":\"Success\",\"data\":\"true\"}", call("checkCompatibility",
                "{\"initializationMode\":\"RequireSecureLockScreenAuthentication\",\"runFullTest\":false}")[0]);
    }

    @Test
    public void bankIdStartsTheRegistrationScreen() {
        assertEquals("{\"result\":\"Success\"}", call("bankId", "{\"production\":true,"
                + "\"identityModuleUrl\":\"https://idservice.example/view/start?sid=abc\","
                + "\"initializationMode\":\"RequireSecureLockScreenAuthentication\"}")[0]);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(InitializationActivity.class.getName(), started.intent.getComponent().getClassName());
        // The same request code as registration in InitializationActivityTest.
        assertEquals(11335, started.requestCode);
        AuthConfig initReq = (AuthConfig) started.intent.getSerializableExtra("initReq");
        assertEquals("https://idservice.example/view/start?sid=abc", initReq.getUrl());
        // The session id comes from the url's sid query parameter.
        assertEquals("abc", initReq.getSessionId());
    }

    @Test
    public void aSignWithAMalformedNonceKeepsItsOneReply() {
        // The malformed nonce still gets exactly one Success reply on this channel.
        assertEquals("{\"result\":\"Success\"}", call("sign", "{\"content\":\"cGF5\",\"nonce\":\"A\",\"idSignUrl\":null,"
                + "\"requireBiometricAuthentication\":false,\"userInvolvedAuthentication\":false,\"usingSheets\":false,"
                + "\"appPinMode\":\"appPinNotSupported\"}")[0]);
    }

    /** Registered in biometric-or-PIN mode without an app PIN, where level 3 was missing. */
    @Test
    public void anScaSignWithNeitherAppPinNorLevel3EndsAsNotEnrolled() throws Exception {
        shadowOf(activity.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        // Base and level-1 biometric keys only, with no level-3 key and no app PIN.
        for (String alias : new String[]{KeystoreKeyManager.baseKeyAlias, KeystoreKeyManager.l1BioKeyAlias}) {
            KeyPairGenerator keys = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
            keys.initialize(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN)
                    .setDigests(KeyProperties.DIGEST_SHA256).build());
            keys.generateKeyPair();
        }
        new AesGcmCipher().generateKey(1, KeystoreKeyManager.encKeyAlias, null);
        AuthSettings registered = new AuthSettings();
        registered.setKeyguardSecure(true);
        PrefsStore store = new PrefsStore(activity);
        store.initialize("challenge", AuthenticationMode.RequireBiometricOrAppPinAuthentication, registered);
        PolicyRecord policy = ExpiryPolicy.parse(null);
        policy.setSessionId("abc");
        // A current timestamp, so the session in the token is recent.
        policy.setLastTimestamp(System.currentTimeMillis());
        store.setToken(ExpiryPolicy.encodeToString(policy));

        call("sign", "{\"content\":\"cGF5\",\"nonce\":\"bm9uY2U=\",\"idSignUrl\":null,"
                + "\"requireBiometricAuthentication\":false,\"userInvolvedAuthentication\":true,\"usingSheets\":false,"
                + "\"appPinMode\":\"appPinNotSupported\"}");

        // The outcome isn't an answer on the channel: UsageActivity starts, carrying the error in
        // "aeraError".
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(UsageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(ErrorCode.BIOMETRIC_NOT_ENROLLED, ((SdkError) started.getParcelableExtra("aeraError")).getCode());
    }

    @Test
    public void theRegistrationOutcomeGoesToTheEventStream() {
        final List<Object> events = new ArrayList<>();
        BinaryMessenger dartSide = activity.getFlutterEngine().getDartExecutor().getDartMessenger();
        // Acts as Dart's listener on the stream channel, recording every envelope sent there.
        dartSide.setMessageHandler("no.giantleap/aeraStream", (message, reply) ->
                events.add(StandardMethodCodec.INSTANCE.decodeEnvelope(message)));
        // A "listen" call subscribes, as Dart's stream does.
        dartSide.send("no.giantleap/aeraStream", StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall("listen", null)));
        call("bankId", "{\"production\":true,\"identityModuleUrl\":\"https://idservice.example/view/start\","
                + "\"initializationMode\":\"RequireSecureLockScreenAuthentication\"}");
        Intent registration = shadowOf(activity).getNextStartedActivityForResult().intent;

        // Two results on the same registration intent: 12023 with a cancel, then RESULT_OK with a
        // token.
        shadowOf(activity).receiveResult(registration, 12023, new Intent().putExtra(BundleKeys.initializationBundleName,
                AuthResult.failure(new SdkError(ErrorCode.USER_CANCELLED, "Operation failed"))));
        shadowOf(activity).receiveResult(registration, Activity.RESULT_OK, new Intent().putExtra(BundleKeys.initializationBundleName,
                AuthResult.success("token-1")));

        // One event per result, in order; the cancel maps to CanceledByUser.
        assertEquals(Arrays.asList("{\"result\":\"CanceledByUser\"}", "{\"result\":\"Success\",\"data\":\"token-1\"}"), events);
    }

    @Test
    public void anUnknownMethodAnswersNotImplemented() {
        // Unknown methods get notImplemented, not an error.
        assertEquals("notImplemented", call("fly", null)[0]);
    }

    @Test
    public void theDeviceIdIsReadBackUnderItsOwnKey() throws Exception {
        // The data key exists before the store writes the ids.
        new AesGcmCipher().generateKey(1, KeystoreKeyManager.encKeyAlias, null);
        PrefsStore store = new PrefsStore(activity);
        store.setInstallId("challenge");
        store.setDeviceId("2f1c3a44-8f9e-4a51-9d3f-6a2b7c1e0d55");
        // getDeviceId returns the id set here, not the install id set before it.
        assertEquals("2f1c3a44-8f9e-4a51-9d3f-6a2b7c1e0d55", store.getDeviceId());
    }
}
