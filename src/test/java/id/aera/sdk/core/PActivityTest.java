package id.aera.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aera.auth.AuthenticationMode;
import aera.auth.ProtocolType;
import aera.common.AesGcmCipher;
import aera.common.AuthConfig;
import aera.common.BundleKeys;
import aera.common.IntegrityResult;
import aera.common.KeystoreKeyManager;
import aera.common.PrefsStore;
import aera.common.SessionState;
import android.app.Activity;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import core.CryptoSession;
import keystore.AndroidKeyStoreProvider;
import android.content.Intent;
import android.widget.TextView;

import auth.ViewIds;
import no.meldenia.members.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPairGenerator;

/** The app PIN screen in init mode, typed on its own keypad. */
@RunWith(RobolectricTestRunner.class)
public class PActivityTest {
    private static final String SDK_ID = "2f1c3a44-8f9e-4a51-9d3f-6a2b7c1e0d55";

    private PActivity start() {
        AuthConfig initReq = new AuthConfig();
        initReq.setMode(AuthenticationMode.RequireBiometricOrAppPinAuthentication);
        // An initReq extra puts the screen in init mode; a signReq puts it in signing mode, as
        // below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PActivity.class)
                .putExtra("initReq", initReq)
                .putExtra("sdkId", SDK_ID);
        return Robolectric.buildActivity(PActivity.class, intent).setup().get();
    }

    /** A registered device: base key, data key and device id, as registration leaves them. */
    private static void register() throws Exception {
        // Must come before any "AndroidKeyStore" key is made.
        AndroidKeyStoreProvider.install();
        KeyPairGenerator base = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
        base.initialize(new KeyGenParameterSpec.Builder(KeystoreKeyManager.baseKeyAlias, KeyProperties.PURPOSE_SIGN)
                .setDigests(KeyProperties.DIGEST_SHA256).build());
        base.generateKeyPair();
        new AesGcmCipher().generateKey(1, KeystoreKeyManager.symKeyAlias, null);
        new AesGcmCipher().generateKey(1, KeystoreKeyManager.encKeyAlias, null);
        // Stored only after the keys above exist.
        new PrefsStore(RuntimeEnvironment.getApplication()).setDeviceId(SDK_ID);
    }

    private static void type(PActivity activity, int... keys) {
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
    }

    @Test
    public void aWeakPinIsRefusedWithItsMessage() {
        PActivity activity = start();
        // 1-2-3-4 is refused as weak: the error text shows and the first field empties for a new
        // try.
        type(activity, ViewIds.DIGIT_KEY_1, ViewIds.DIGIT_KEY_2, ViewIds.DIGIT_KEY_3, ViewIds.DIGIT_KEY_4);

        assertEquals(activity.getString(R.string.aera_weak_pin),
                ((TextView) activity.findViewById(ViewIds.ERROR_TEXT)).getText().toString());
        assertEquals("", activity.pin1Field.getText().toString());
    }

    @Test
    public void aConfirmedPinReturnsTheSaltedPin() {
        PActivity activity = start();
        // Typed twice: the first entry fills the PIN, the second confirms it.
        type(activity, ViewIds.DIGIT_KEY_2, ViewIds.DIGIT_KEY_7, ViewIds.DIGIT_KEY_9, ViewIds.DIGIT_KEY_4);
        type(activity, ViewIds.DIGIT_KEY_2, ViewIds.DIGIT_KEY_7, ViewIds.DIGIT_KEY_9, ViewIds.DIGIT_KEY_4);

        Intent result = shadowOf(activity).getResultIntent();
        // The "PB" extra is 32 bytes for this four-digit PIN.
        assertEquals(32, result.getByteArrayExtra("PB").length);
    }

    @Test
    public void signingOfflineWithAPinOfTheRightLengthReturnsASignature() throws Exception {
        register();
        SessionState signReq = new SessionState();
        signReq.setKeyType(ProtocolType.BASE);
        // Both payloads use the CryptoSession encoding, with the value in field 1.
        signReq.setRequestData(new CryptoSession().putString(1, "pay 100").toBytes());
        signReq.setSignature(new CryptoSession().putString(1, "nonce").toBytes());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PActivity.class)
                .putExtra("signReq", signReq).putExtra("sdkId", SDK_ID).putExtra("sid", "abc").putExtra("offline", true);
        PActivity activity = Robolectric.buildActivity(PActivity.class, intent).setup().get();

        // Three digits keep the screen open; the fourth completes the PIN and finishes it.
        type(activity, ViewIds.DIGIT_KEY_5, ViewIds.DIGIT_KEY_8, ViewIds.DIGIT_KEY_3);
        assertFalse(activity.isFinishing());
        // register() stored no PIN, so the test checks only that four digits yield a signature.
        type(activity, ViewIds.DIGIT_KEY_1);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        IntegrityResult result = shadowOf(activity).getResultIntent().getParcelableExtra(BundleKeys.usageBundleName);
        assertTrue(result.getSignature().length() > 0);
    }
}
