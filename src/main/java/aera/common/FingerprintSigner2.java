/*
 * Implements VerifyBackend with a keystore Signature that the fingerprint helper unlocks. It also
 * creates message keys and runs key generation for the token step. requestVerify and verifyOffline
 * fetch a Signature for the named key, wrap the caller's callbacks in a SuccessCallback and an
 * ErrorCallback, and start fingerprintHelper listening. Those inner callbacks then either sign
 * dataToSign or report or retry. The authCallback and errorCallback fields hold the most recent
 * pair, and a retry re-registers whatever pair those fields hold at that moment. cancel stops the
 * listener.
 */
package aera.common;

import core.AttestationException;
import core.AuthSettings;
import core.CryptoSession;

import aera.auth.SdkError;
import aera.auth.AuthenticationMode;
import aera.auth.ErrorCode;
import aera.auth.StringIds;

import app.logging.Logger;
import app.logging.LoggerFactory;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.security.keystore.KeyPermanentlyInvalidatedException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

public class FingerprintSigner2 implements VerifyBackend {

    public Logger logger = LoggerFactory.getLogger(getClass());
    public final Context context;
    public FingerprintSigner fingerprintHelper;
    /**
     * Used by both verify paths to fetch the Signature for the key.
     */
    public String signatureAlgorithm = "SHA256withECDSA";
    /**
     * Replaced on each verify call. ErrorCallback's retry reads these fields, not its own
     * constructor arguments, so a newer verify call's callbacks take over a pending retry.
     */
    public SuccessCallback authCallback = null;
    public ErrorCallback errorCallback = null;

    public FingerprintSigner2(Context context) {
        this.context = context;
        fingerprintHelper = new FingerprintSigner(context);
    }

    @Override
    public void requestVerify(final StatusView dialog, String keyName, byte[] dataToSign, Runnable onShowSuccess, final Callback successCallback, final Callback errorCallback) {
    	final Signature signature;
    	try {
    		signature = new AttestedKeyGenerator().getSigningSignature(keyName, signatureAlgorithm);
        	authCallback = new SuccessCallback(successCallback, errorCallback, dataToSign, dialog);
            // this. is needed here because the parameter errorCallback shadows the field; the
            // catch blocks below call the parameter, which is the caller's callback.
            this.errorCallback = new ErrorCallback(successCallback, errorCallback, dataToSign, signature, dialog);

            this.fingerprintHelper.authenticate(signature, authCallback, this.errorCallback);
			// Runs only if authenticate returned without throwing.
			onShowSuccess.run();
    	} catch (AttestationException e) {
        	logger.debug("Failed in signRegister", e);
        	// Attestation failures go to the caller unchanged.
        	errorCallback.apply(e);
        } catch (Exception e) {
        	logger.debug("Failed in signRegister", e);
        	// Any other failure is wrapped with INITIALIZATION_SIGNING_ERROR and localized title
        	// and message strings, keeping the original message as the detail.
        	errorCallback.apply(new AttestationException(new SdkError(ErrorCode.INITIALIZATION_SIGNING_ERROR, context.getString(StringIds.INIT_SIGNING_ERROR_TITLE), context.getString(StringIds.INIT_SIGNING_ERROR_MESSAGE), e.getMessage()), e));
        }
    }

	@Override
	public CryptoSession createPayload(AuthSettings authParams, byte[] dataToSign, byte[] challenge) throws IOException,
	InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
		PrefsStore preferences = new PrefsStore(context);
        // A new PrefsStore and KeystoreKeyManager are built on each call. The declared checked
        // exceptions reach the caller; EarlyKeyGenTask, for example, wraps them.
        return new KeystoreKeyManager(preferences).generateMessageKey(authParams, dataToSign, challenge);
	}

	@Override
	public void fetchToken(final AuthenticationMode authMode, final AuthSettings cryptoParams, final VerificationResult signResult, final String sessionId, final CryptoSession cryptoObject, final Callback onSuccess, final Callback onError) {
        try {
        	PrefsStore preferences = new PrefsStore(context);
            final KeystoreKeyManager keyGenerator = new KeystoreKeyManager(preferences);
            final String keyName = signResult.getKeyName();
            final String keyData = signResult.getKeyData();
            final String serial = signResult.getSerial();

            // The payload is keyName, keyData and serial concatenated with no separators. For
            // example, "k", "d" and "s" give the three bytes of "kds". keyName and serial are
            // encoded as ISO-8859-1 and keyData in the platform default charset. A null in any of
            // them throws, and the catch below sends that to onError.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(keyName.getBytes("ISO-8859-1"));
            out.write(keyData.getBytes());
            out.write(serial.getBytes("ISO-8859-1"));
            final byte[] payload = out.toByteArray();

        	// keyData is passed in the KeyGenTask keyAlias slot, serial in the keyLabel slot and the
        	// session id in the keyData slot.
        	new KeyGenTask(keyGenerator, authMode, cryptoParams, keyName, keyData, serial, sessionId, cryptoObject, new Runnable() {
                @Override
                public void run() {
                    try {
                        // Record the generated key details in the session
						cryptoObject.putBytes(1, new byte[] { 0, 1 });
						cryptoObject.putString(5, keyName);
						cryptoObject.putString(19, serial);
						cryptoObject.putString(6, sessionId);
						cryptoObject.putValue(30, authMode.getCode());

                        // onSuccess receives the concatenated payload only after the session
                        // fields are written; a failure while writing them goes to onError
                        // instead.
                        onSuccess.apply(payload);
					} catch (Exception e) {
						logger.debug("Failed in genKeys", e);
						onError.apply(e);
					}
                }
            }, new Callback() {
				// The failure Callback casts its argument to Exception and forwards it to onError.
				public void onException(Exception e) {
					onError.apply(e);
				}

				@Override
				public void apply(Object original) {
					onException((Exception) original);
				}
            } ).execute();
        } catch (Exception e) {
            logger.debug("Failed in genKeys", e);
            onError.apply(e);
        }
	}

	@Override
	public void cancel() {
		// Only stops the listener; neither callback is invoked here.
		fingerprintHelper.stopListening();
	}

    @Override
    public void verifyOffline(final ErrorView dialog, String keyName, byte[] dataToSign, Runnable onShowSuccess, final Callback successCallback, final Callback errorCallback) {
    	AttestedKeyGenerator attestationGenerator = new AttestedKeyGenerator();
    	Signature signature;
    	try {
    		// Signature lookup failures are split by type. The three key-related types all map to
    		// SIGNING_ERROR_KEY_PERM_INVALIDATED with distinct detail strings, so a report shows
    		// which catch fired; anything else maps to SIGNING_ERROR. Each branch returns, so the
    		// listener is not started.
    		signature = attestationGenerator.getSigningSignature(keyName, signatureAlgorithm);
    	} catch (UnrecoverableKeyException e) {
    		logger.debug("Failed in signSca", e);
            errorCallback.apply(new AttestationException(new SdkError(ErrorCode.SIGNING_ERROR_KEY_PERM_INVALIDATED, context.getString(StringIds.KEY_INVALIDATED_TITLE), context.getString(StringIds.KEY_INVALIDATED_MESSAGE), "CP:6301"), e));
    		return;
    	} catch (KeyPermanentlyInvalidatedException e) {
    		logger.debug("Failed in signSca", e);
            errorCallback.apply(new AttestationException(new SdkError(ErrorCode.SIGNING_ERROR_KEY_PERM_INVALIDATED, context.getString(StringIds.KEY_INVALIDATED_TITLE), context.getString(StringIds.KEY_INVALIDATED_MESSAGE), "CP:6302 " + e.getMessage()), e));
    		return;
    	} catch (AttestationException e) {
    		logger.debug("Failed in signSca", e);
            errorCallback.apply(new AttestationException(new SdkError(ErrorCode.SIGNING_ERROR_KEY_PERM_INVALIDATED, context.getString(StringIds.KEY_INVALIDATED_TITLE), context.getString(StringIds.KEY_INVALIDATED_MESSAGE), "CP:6303 " + e.getMessage()), e));
    		return;
    	} catch (Exception e) {
    		logger.debug("Failed in signSca", e);
            errorCallback.apply(new AttestationException(new SdkError(ErrorCode.SIGNING_ERROR, e.getMessage()), e));
    		return;
    	}

    	// A separate try keeps listener start-up failures as SIGNING_ERROR, apart from the
    	// key-invalidated cases above.
    	try {
    		this.authCallback = new SuccessCallback(successCallback, errorCallback, dataToSign, dialog);
            this.errorCallback = new ErrorCallback(successCallback, errorCallback, dataToSign, signature, dialog);

            this.fingerprintHelper.authenticate(signature, authCallback, this.errorCallback);
			onShowSuccess.run();
    	} catch (Exception e) {
    		logger.debug("Failed in signSca", e);
            errorCallback.apply(new AttestationException(new SdkError(ErrorCode.SIGNING_ERROR, e.getMessage()), e));
            return;
    	}
    }

    /**
     * Handles a fingerprint match. It shows the success text, stops the listener, feeds dataToSign
     * into the unlocked Signature and signs it. It then delivers Payload.wrap of the signature to
     * the caller.
     */
    public class SuccessCallback implements FingerprintSigner.SignatureCallback {
    	public final Callback successCallback;
    	public final Callback errorCallback;
    	public final StatusView dialog;
        public byte[] dataToSign;

		public SuccessCallback(Callback successCallback, Callback errorCallback, byte[] dataToSign, StatusView dialog) {
    		this.successCallback = successCallback;
    		this.errorCallback = errorCallback;
            this.dataToSign = dataToSign;
    		this.dialog = dialog;
    	}

        @Override
        public void onSuccess(Signature signature) {
            logger.debug("onAuthenticated");
            try {
                dialog.setSuccessText(context);
                fingerprintHelper.stopListening();
                signature.update(dataToSign);

                final byte[] signedData = signature.sign();
                // Signing has already finished; only delivery is deferred, by 100 ms on the main
                // looper, so successCallback runs on the main thread.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        successCallback.apply(Payload.wrap(signedData));
                    }
                }, 100);

            } catch (final SignatureException e) {
                // A SignatureException at this point is reported as an invalidated key; other
                // exceptions fall through to a plain SIGNING_ERROR.
                logger.debug("Failed to sign using v23 fingerprint, SignatureException", e);
                errorCallback.apply(new AttestationException(new SdkError(ErrorCode.SIGNING_ERROR_KEY_PERM_INVALIDATED, context.getString(StringIds.KEY_INVALIDATED_TITLE), context.getString(StringIds.KEY_INVALIDATED_MESSAGE)), e));
            } catch (final Exception e) {
                logger.debug("Failed to sign using v23 fingerprint", e);
                errorCallback.apply(new AttestationException(new SdkError(ErrorCode.SIGNING_ERROR, e.getMessage()), e));
            }
        }
    }

    /**
     * Decides between ending the attempt and listening again, based on the error code.
     */
    public class ErrorCallback implements FingerprintSigner.ErrorCallback {
    	public final Callback successCallback;
    	public final Callback errorCallback;
        public final byte[] dataToSign;
        public final Signature signature;
        public final StatusView dialog;

        public ErrorCallback(Callback successCallback, Callback errorCallback, byte[] dataToSign, Signature signature, StatusView dialog) {
    		this.successCallback = successCallback;
    		this.errorCallback = errorCallback;
            this.dataToSign = dataToSign;
            this.signature = signature;
            this.dialog = dialog;
    	}

        @Override
        public void onError(final SdkError error) {
            logger.debug("onError");
            // Any code other than SIGNING_ERROR ends the attempt. The listener stops, the reason
            // is shown, and after 1000 ms the caller gets an AttestationException that wraps the
            // error.
            if (!error.getCode().equals(ErrorCode.SIGNING_ERROR)) {
            	fingerprintHelper.stopListening();
                dialog.setFailedTextAndImage(error.getReason());

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        errorCallback.apply(new AttestationException(error));
                    }
                }, 1000);
            } else {
                // SIGNING_ERROR is retried instead. The failure is shown, and after 1000 ms the
                // same Signature is handed back to the listener, on every such error.
                logger.debug("OnErrorCallback: Failed to sign using v23 fingerprint");
                dialog.setFailedTextAndImage(context);
                fingerprintHelper.stopListening();

                // Show the failure, then listen for the fingerprint again
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.showFailure();
                        // Uses the outer fields, so the most recently installed callback pair is
                        // registered again.
                        fingerprintHelper.authenticate(signature, authCallback, FingerprintSigner2.this.errorCallback);
                    }
                }, 1000);
            }
        }
    }
}
