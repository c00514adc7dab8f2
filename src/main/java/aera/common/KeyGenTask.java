/*
 * Generates a key hierarchy on an AsyncTask background thread from the fields fixed in the
 * constructor, and tries a second time if the first attempt throws. doInBackground returns null on
 * success or the exception to report. onPostExecute, on the main thread, passes that exception to
 * onError, or posts onSuccess through a Handler.
 */
package aera.common;

import core.AttestationException;
import core.AuthSettings;
import core.AuthUtils;
import core.CryptoSession;

import aera.auth.SdkError;
import aera.auth.AuthenticationMode;
import aera.auth.ErrorCode;

import app.logging.Logger;
import app.logging.LoggerFactory;

import android.os.AsyncTask;
import android.os.Handler;

/**
 * Builds the key hierarchy off the main thread and tries once more if the first attempt fails.
 */
public class KeyGenTask extends AsyncTask<String, Integer, Exception> {

    public final AuthenticationMode authMode;
    public final AuthSettings cryptoParams;
    public final String keyName;
    public final String keyAlias;
	public final String keyLabel;
    public final String keyData;
    public Logger logger = LoggerFactory.getLogger(getClass());
    public final KeystoreKeyManager keyGenerator;
    public final CryptoSession cryptoObject;
    public final Runnable onSuccess;
    public final Callback onError;

    public KeyGenTask(KeystoreKeyManager keyGenerator, AuthenticationMode authMode, AuthSettings cryptoParams, String keyName, String keyAlias, String keyLabel, String keyData, CryptoSession cryptoObject, Runnable onSuccess, Callback onError) {
        this.keyGenerator = keyGenerator;
        this.authMode = authMode;
        this.cryptoParams = cryptoParams;
        this.keyName = keyName;
        this.keyAlias = keyAlias;
        this.keyLabel = keyLabel;
        this.keyData = keyData;
        this.cryptoObject = cryptoObject;
        this.onSuccess = onSuccess;
        this.onError = onError;
    }

    @Override
    public Exception doInBackground(String... param) {
        try {
            // The key data is encoded as ISO-8859-1, which gives one byte per character, and the
            // key name is parsed by AuthUtils before the call.
            keyGenerator.generateKeyHierarchy(authMode, cryptoParams, cryptoObject, keyData.getBytes("ISO-8859-1"), AuthUtils.parseKeyName(keyName));
            return null;
        } catch (final Exception e) {
            // Retry once before reporting the failure
            try {
                logger.debug("Key gen another go ...");
                // The second attempt uses the same inputs, and the first attempt's exception is
                // dropped, so only the retry's failure reaches onError.
                keyGenerator.generateKeyHierarchy(authMode, cryptoParams, cryptoObject, keyData.getBytes("ISO-8859-1"), AuthUtils.parseKeyName(keyName));
                return null;
            } catch (final AttestationException e1) {
                // An AttestationException from the retry is returned unchanged; any other
                // exception is wrapped below as KEYGEN_ERROR, with its message and the exception
                // kept as the cause.
                return e1;
            } catch (final Exception e2) {
            	return new AttestationException(new SdkError(ErrorCode.KEYGEN_ERROR, "Failed to generate keys", null, e2.getMessage()), e2);
            }
        }
    }

    @Override
    public void onPostExecute(final Exception e) {
    	// A null result means one of the two attempts finished without throwing.
    	if (e != null) {
            onError.apply(e);
        } else {
	    	// Success is posted through a Handler, so onSuccess runs after onPostExecute returns.
	    	new Handler().post(new Runnable() {
	        	@Override
	            public void run() {
	                onSuccess.run();
	            }
	        });
        }
    }
}
