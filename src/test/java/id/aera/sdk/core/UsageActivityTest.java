/*
 * Drives the signing screen through Robolectric and checks how it finishes. A shared helper
 * prepares the stores: it installs the test key store provider, creates an encryption key and a
 * biometric-bound EC signing key, and records a keyguard-secure, level-3 configured device. It
 * then starts the screen with a signing request. Each test makes one step fail and reads the
 * result code and result intent the screen set when it finished.
 */
package id.aera.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aera.auth.AuthenticationMode;
import aera.auth.ErrorCode;
import aera.auth.KeyPurpose;
import aera.auth.ProtocolType;
import aera.common.AesGcmCipher;
import aera.common.BundleKeys;
import aera.common.IntegrityResult;
import aera.common.KeystoreKeyManager;
import aera.common.PrefsStore;
import aera.common.SessionState;
import android.app.Activity;
import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import core.AuthSettings;
import core.CryptoSession;
import keystore.AndroidKeyStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowBuild;

import java.security.KeyPairGenerator;
import java.time.Duration;

/** The signing screen with the system biometric prompt (API 28 and up) or, on Samsung, the fingerprint reader. */
@RunWith(RobolectricTestRunner.class)
public class UsageActivityTest {

    /** A level-3 configured store with a biometric signing key, and the signing screen started on a payment. */
    private static UsageActivity startBiometricSigning() throws Exception {
        // Installed first because the key pair generator below asks for the provider named
        // AndroidKeyStore.
        AndroidKeyStoreProvider.install();
        new AesGcmCipher().generateKey(1, KeystoreKeyManager.encKeyAlias, null);
        KeyPairGenerator bio = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
        // The signing key requires user authentication, so the screen can only use it through a
        // biometric prompt.
        bio.initialize(new KeyGenParameterSpec.Builder(KeystoreKeyManager.l1BioKeyAlias, KeyProperties.PURPOSE_SIGN)
                .setDigests(KeyProperties.DIGEST_SHA256).setUserAuthenticationRequired(true).build());
        bio.generateKeyPair();
        AuthSettings compat = new AuthSettings();
        compat.setKeyguardSecure(true);
        compat.setLevel3Configured(true);
        // The settings are stored with biometric authentication required, and the same packed
        // settings go into the request as its compatibility report.
        new PrefsStore(RuntimeEnvironment.getApplication())
                .initialize("challenge", AuthenticationMode.RequireBiometricAuthentication, compat);

        SessionState signReq = new SessionState();
        signReq.setKeyType(ProtocolType.SCA_BIO);
        signReq.setKeyLevel(KeyPurpose.SIGN);
        signReq.setCompatReport(compat.pack());
        signReq.setChallenge("Pay 100");
        signReq.setSessionId("abc");
        signReq.setRequestData(new CryptoSession().putString(1, "pay 100").toBytes());
        signReq.setSignature(new CryptoSession().putString(1, "nonce").toBytes());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UsageActivity.class).putExtra("signReq", signReq);
        // setup() runs create, start and resume, so the prompt or reader is already in use when
        // the helper returns.
        return Robolectric.buildActivity(UsageActivity.class, intent).setup().get();
    }

    @Test
    public void cancellingTheBiometricPromptEndsAsCancelled() throws Exception {
        UsageActivity activity = startBiometricSigning();

        // Ends the prompt session the screen opened with the user-cancel error; idling the main
        // looper then runs whatever the callback queued there before the asserts.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void aSamsungWithoutFingerprintHardwareEndsAsNotSupported() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        UsageActivity activity = startBiometricSigning();

        // Moves the main looper's clock three seconds ahead, so everything the screen scheduled
        // within that time runs and the screen can finish with its error result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(activity.isFinishing());
        assertEquals(12023, shadowOf(activity).getResultCode());
        // The error travels in the result intent as a parcelable under the usage bundle key, and
        // its code is read from there.
        IntegrityResult result = shadowOf(activity).getResultIntent().getParcelableExtra(BundleKeys.usageBundleName);
        assertEquals(ErrorCode.BIOMETRIC_NOT_SUPPORTED, result.getError().getCode());
    }
}
