package ixdetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import aera.common.AesGcmCipher;
import aera.common.KeystoreKeyManager;
import aera.common.PrefsStore;
import io.flutter.plugin.common.MethodChannel;
import keystore.AndroidKeyStoreProvider;
import no.meldenia.app2020.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyStore;

/** The identity SDK's Flutter channel, as Dart calls it on the host activity's engine. */
@RunWith(RobolectricTestRunner.class)
public class IxdeTorTest {

    private MainActivity activity;
    private MethodChannel dart;

    @Before
    public void setUp() {
        AndroidKeyStoreProvider.install();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = new MethodChannel(activity.getFlutterEngine().getDartExecutor().getDartMessenger(),
                "no.giantleap/commandChannelAera");
    }

    private String[] call(String method, Object arguments) {
        final String[] answer = new String[1];
        dart.invokeMethod(method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = (String) result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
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
        assertEquals("{\"result\":\"Success\",\"data\":\"false\"}", call("isInitialized", null)[0]);
    }

    @Test
    public void checkDeviceCapabilityAnswersPerCapability() {
        assertEquals("{\"result\":\"Success\",\"data\":\"false\"}",
                call("checkDeviceCapability", "{\"aeraDeviceCapability\":\"appPin\"}")[0]);
        assertEquals("error:IllegalArgument",
                call("checkDeviceCapability", "{\"aeraDeviceCapability\":\"biometricHw\"}")[0]);
    }

    @Test
    public void deleteSdkClearsTheKeys() throws Exception {
        new AesGcmCipher().generateKey(1, KeystoreKeyManager.baseKeyAlias, null);

        assertEquals("{\"result\":\"Success\",\"data\":\"true\"}", call("deleteSdk", null)[0]);

        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        assertFalse(keyStore.containsAlias(KeystoreKeyManager.baseKeyAlias));
    }

    @Test
    public void anUnknownMethodAnswersNotImplemented() {
        assertEquals("notImplemented", call("fly", null)[0]);
    }

    @Test
    public void theDeviceIdIsReadBackUnderItsOwnKey() throws Exception {
        new AesGcmCipher().generateKey(1, KeystoreKeyManager.encKeyAlias, null);
        PrefsStore store = new PrefsStore(activity);
        store.setInstallId("challenge");
        store.setDeviceId("2f1c3a44-8f9e-4a51-9d3f-6a2b7c1e0d55");
        assertEquals("2f1c3a44-8f9e-4a51-9d3f-6a2b7c1e0d55", store.getDeviceId());
    }
}
