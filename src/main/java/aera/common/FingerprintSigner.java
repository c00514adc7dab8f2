/*
 * Signs data behind a fingerprint check. authenticate wraps the given Signature in a fingerprint
 * crypto object, starts authentication only when fingerprint hardware is present and fingerprints
 * are enrolled, and hands the Signature to SignatureCallback on success or an SdkError to
 * ErrorCallback. The cancellation signal of a started authentication is kept so that stopListening
 * can cancel it.
 */
package aera.common;

import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import android.support.v4.os.CancellationSignal;

import aera.auth.SdkError;
import aera.auth.ErrorCode;

import app.logging.Logger;
import app.logging.LoggerFactory;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import java.security.Signature;

public class FingerprintSigner {
    public final FingerprintManagerCompat biometricManager;
    public Logger log = LoggerFactory.getLogger(getClass());
    public final Context context;

    public FingerprintSigner(Context context) {
        this.context = context;
        biometricManager = FingerprintManagerCompat.from(context);
    }
    /**
     * Set when authenticate starts listening and cleared by stopListening; otherwise null.
     */
    public CancellationSignal cancellationSignal = null;


    public interface SignatureCallback {
        void onSuccess(Signature signature);
    }

    public interface ErrorCallback {
        void onError(SdkError error);
    }

    public void authenticate(Signature sigToBeSigned, SignatureCallback callback, ErrorCallback errorCallback) {
        final FingerprintManagerCompat.CryptoObject cryptoObject = new FingerprintManagerCompat.CryptoObject(sigToBeSigned);

        boolean fpmAvailable = biometricManager.isHardwareDetected() && biometricManager.hasEnrolledFingerprints();

        if (fpmAvailable) {
            cancellationSignal = new CancellationSignal();

            biometricManager.authenticate(cryptoObject, 0, cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
                // Guards success and the default error so that each reports at most once per
                // authentication. The lockout branches set it but report without checking it, and
                // onAuthenticationFailed neither checks nor sets it.
                private boolean hasResolved;

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    log.debug("onAuthenticationError: " + errorCode + " " + errString);
                    log.debug("hasResolved: " + hasResolved);

                    switch (errorCode){
                        // Ignored, so a cancel from stopListening produces no error callback.
                        case FingerprintManager.FINGERPRINT_ERROR_CANCELED:
                            //ignored
                            break;

                        case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
                            hasResolved = true;
                            errorCallback.onError(new SdkError(ErrorCode.BIOMETRIC_ERROR_LOCKOUT, errString.toString()));
                            break;

                        case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT:
                            hasResolved = true;
                            errorCallback.onError(new SdkError(ErrorCode.BIOMETRIC_ERROR_LOCKOUT_PERMANENT, errString.toString()));
                            break;

                        // Not forwarded, so the caller receives no callback when the user cancels.
                        case FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED:
                            log.debug("onAuthenticationError:BIOMETRIC_ERROR_USER_CANCELED ignored for S10");
                            break;

                        default:
                            if(!hasResolved) {
                                hasResolved = true;
                                errorCallback.onError(new SdkError(ErrorCode.SIGNING_ERROR, errString.toString()));
                            }
                            break;
                    }
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                    if (!hasResolved) {
                        hasResolved = true;
                        // Returns the Signature held by the crypto object, which is the one passed
                        // to authenticate.
                        callback.onSuccess(cryptoObject.getSignature());
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    log.debug("onAuthenticationFailed");
                    // Fires for each rejected finger, so one session can produce several
                    // SIGNING_ERROR reports before a later success.
                    errorCallback.onError(new SdkError(ErrorCode.SIGNING_ERROR, "Fingerprint not recognized"));
                }

                @SuppressWarnings("MissingPermission")
                @Override
                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                    log.debug("onAuthenticationHelp: " + helpMsgId + " " + helpString);
                }
            }, null);
        } else {
            // With hardware present the only missing piece is enrolment, which gives
            // BIOMETRIC_NOT_ENROLLED; without hardware it gives BIOMETRIC_NOT_SUPPORTED.
            errorCallback.onError(new SdkError(biometricManager.isHardwareDetected() ? ErrorCode.BIOMETRIC_NOT_ENROLLED : ErrorCode.BIOMETRIC_NOT_SUPPORTED, "No fingerprints available"));
        }

    }

    /**
     * Clearing the field after cancelling makes a second call do nothing.
     */
    public void stopListening() {
        log.debug("stopListening");
        if (cancellationSignal != null) {
            log.debug("stopListening cancel");
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

}
