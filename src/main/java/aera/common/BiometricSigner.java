package aera.common;

import aera.auth.StringIds;

import android.app.Activity;
import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import java.security.Signature;
import java.util.concurrent.Executor;

/**
 * Signs with a keystore Signature unlocked by the system biometric prompt (API 28 and up). The
 * handler gets the signature (onData), a cancel (onSuccess), the negative button, which asks for
 * the fallback (onFinish), or the prompt's other errors (onError).
 */
public class BiometricSigner {

    /** API 29 and up: the system says a biometric can be used now. */
    public static boolean canAuthenticate(Context context) {
        BiometricManager manager = context.getSystemService(BiometricManager.class);
        return manager != null && manager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /** Below API 29: a fingerprint sensor with an enrolled finger. */
    public static boolean canAuthenticateLegacy(Context context) {
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
        return manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    public void authenticate(final Activity activity, SessionState sessionState, final byte[] challenge, Signature signature,
                             String title, String subtitle, final ResultCallback handler) {
        final Executor executor = activity.getMainExecutor();
        BiometricPrompt prompt = BiometricBuilders.createBuilder(activity)
                .setTitle(title)
                .setSubtitle(subtitle)
                .setNegativeButton(activity.getString(StringIds.SIGN_FALLBACK_BUTTON), executor, (dialog, which) -> handler.onFinish())
                .build();
        prompt.authenticate(BiometricCryptoObjects.createCryptoObject(signature), new CancellationSignal(), executor,
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        try {
                            Signature unlocked = result.getCryptoObject().getSignature();
                            unlocked.update(challenge);
                            handler.onData(Payload.wrap(unlocked.sign()));
                        } catch (Exception e) {
                            handler.onError(BiometricPrompt.BIOMETRIC_ERROR_VENDOR, e.getMessage());
                        }
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED) {
                            handler.onSuccess();
                        } else {
                            handler.onError(errorCode, String.valueOf(errString));
                        }
                    }
                });
    }
}
