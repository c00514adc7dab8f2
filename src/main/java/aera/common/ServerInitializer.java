/*
 * Sends one request through HttpClient on AsyncTask's shared thread pool and reports the result
 * through callbacks. postInitData builds an InitDataTask and starts it. doInBackground stores the
 * ServerResponse in the task's result field and returns any failure as an AttestationException.
 * onPostExecute then calls errorCallback, or calls successCallback with the response when its
 * content has text.
 */
package aera.common;

import core.AttestationException;

import aera.auth.SdkError;
import aera.auth.ErrorCode;

import app.logging.Logger;
import app.logging.LoggerFactory;
import app.logging.StringUtils;

import android.os.AsyncTask;
import android.os.Handler;

import java.net.URL;

import net.HttpClient;
import net.ServerResponse;

/**
 * Class that posts init data to the backend on a background thread
 */
public class ServerInitializer {

    public static Logger logger = LoggerFactory.getLogger(ServerInitializer.class);

    public static class InitDataTask extends AsyncTask<URL, Integer, Exception> {

        public ServerResponse result;
        public final String clientId, extra, requestBody;
        public final String sessionId;
        public final Callback successCallback;
        public final Callback errorCallback;

        /**
         * Parameters are renamed on the way in: serial becomes sessionId, messageId becomes
         * requestBody and url becomes extra.
         */
        public InitDataTask(String clientId, String serial, String messageId,
                     String url, Callback onSuccess, Callback onError) {
            sessionId = serial;
            successCallback = onSuccess;
            errorCallback = onError;

            this.clientId = clientId;
            this.requestBody = messageId;
            this.extra = url;
        }

        @Override
        public Exception doInBackground(URL... sUrl) {
            try {
                result = new HttpClient()
                        .send(clientId, sessionId, requestBody, extra);
            } catch (final AttestationException e) {
                logger().debug("Failed in doInBackground: " + e.getError(), e);
                return e;
            } catch (final Exception e) {
                logger().debug("Failed in doInBackground", e);
                // A non-attestation failure is replaced by NETWORK_HTTP_ERROR; the original
                // exception is only logged.
                return new AttestationException(new SdkError(
                        ErrorCode.NETWORK_HTTP_ERROR,
                        "Failed to send message"));
            }
            return null;
        }

        @Override
        public void onPostExecute(final Exception e) {
            if (e != null) {
                errorCallback.apply(e);
            } else if (!StringUtils.hasText(result.getContent())) {
                errorCallback.apply(new AttestationException(new SdkError(
                        ErrorCode.NETWORK_HTTP_ERROR, "No response from server")));
            } else {
                // Success is posted as a later message on the thread running onPostExecute rather
                // than called inline.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        successCallback.apply(result);
                    }
                });
            }
        }
    }

    public static Logger logger() {
        return logger;
    }

    /**
     * Posts the init data to the backend on a background thread
     */
    public void postInitData(String sessionId, String log,
                             String paramStr, final Callback onSuccess, final Callback onError) {
        try {
            // Arguments shift by position: sessionId becomes the task's clientId, log its
            // sessionId, paramStr its requestBody, and extra is null.
            new InitDataTask(sessionId, log, paramStr, null, onSuccess,
                    onError).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, new URL[0]);
        } catch (Exception e) {
            // Exceptions thrown while starting the task are reported to onError synchronously on
            // the calling thread.
            logger.debug("postInitData failed", e);
            onError.apply(e);
        }
    }
}
