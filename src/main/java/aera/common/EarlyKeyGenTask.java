/*
 * Runs message key creation on an AsyncTask worker thread and hands the outcome to one of two
 * callbacks on the UI thread. doInBackground calls the VerifyBackend's createPayload with the
 * stored settings, data and challenge, keeps the resulting CryptoSession in cryptoObject, and
 * returns a failure as an exception instead of throwing it. onPostExecute then routes a non-null
 * exception to onError, or passes cryptoObject to onSuccess. The string parameters given to
 * execute are ignored.
 */
package aera.common;

import core.AttestationException;
import core.AuthSettings;
import core.CryptoSession;

import aera.auth.SdkError;
import aera.auth.ErrorCode;

import app.logging.Logger;
import app.logging.LoggerFactory;

import android.os.AsyncTask;
import android.os.Handler;

public class EarlyKeyGenTask extends AsyncTask<String, Integer, Exception> {

    public final VerifyBackend keyGenerator;
    public final AuthSettings authParams;
    public final byte[] challenge, dataToSign;
    public final Callback onSuccess;
    public final Callback onError;
    public Logger logger = LoggerFactory.getLogger(getClass());
    public CryptoSession cryptoObject;

    public EarlyKeyGenTask(VerifyBackend keyGenerator, AuthSettings cryptoParams, byte[] dataToSign, byte[] challenge, Callback onSuccess, Callback onError) {
        this.keyGenerator = keyGenerator;
        this.authParams = cryptoParams;
        this.dataToSign = dataToSign;
        this.challenge = challenge;
        this.onSuccess = onSuccess;
        this.onError = onError;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public Exception doInBackground(String... param) {
    	// Stays null on success; a null return is how onPostExecute tells success from failure.
    	Exception result = null;
    	long start = System.currentTimeMillis();
    	try {
            logger.debug("Early gen ...");
    		cryptoObject = keyGenerator.createPayload(authParams, dataToSign, challenge);
    	} catch (final AttestationException e) {
    		result = e;
    	} catch (final Exception e) {
    		// Other exceptions are wrapped as an AttestationException with KEYGEN_ERROR and the
    		// original message, so onError always receives an AttestationException.
    		result = new AttestationException(new SdkError(ErrorCode.KEYGEN_ERROR, e.getMessage()), e);
    	} finally {
    		logger.debug("EKeygen done in: " + (System.currentTimeMillis()-start) + "ms");
    	}
        return result;
    }

    @Override
    public void onPostExecute(final Exception e) {
    	if (e != null) {
            onError.apply(e);
            return;
        }

		// The Handler is bound to the thread that runs onPostExecute. Success is therefore
		// delivered in a later message on that thread, while errors are delivered inline.
		new Handler().post(new Runnable() {
		    @Override
		    public void run() {
	            onSuccess.apply(cryptoObject);
	        }
		});
    }
}
