/*
 * Sends a text body to an HTTP endpoint off the main thread and reports the outcome on the main
 * thread. send builds a SendTask with no session id, runs it on the task's single-thread executor,
 * then shuts that executor down. sendInBackground calls HttpClient and posts one callback to the
 * main looper: success when the response has a body, error otherwise.
 */
package aera.common;

import aera.auth.SdkError;
import aera.auth.ErrorCode;

import net.HttpClient;
import net.ServerResponse;

import core.AttestationException;

import app.logging.Logger;
import app.logging.LoggerFactory;
import app.logging.StringUtils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageSender {
    public static final Logger log = LoggerFactory.getLogger(MessageSender.class);

    public void send(String endpointUrl, String apiKey, String body, Callback<ServerResponse> successCallback,
                     Callback<AttestationException> errorCallback) {
        SendTask task = new SendTask(endpointUrl, apiKey, null, body);
        task.execute(successCallback, errorCallback);
        // shutdown does not cancel the send already queued; it only refuses new tasks and lets the
        // thread end once that send finishes.
        task.executor.shutdown();
    }

    public static class SendTask {
        /**
         * Each task owns its executor, which is not shut down within the task.
         */
        public final ExecutorService executor = Executors.newSingleThreadExecutor();
        /**
         * Bound to the main looper, so both callbacks run on the UI thread whichever thread did
         * the sending.
         */
        public final Handler handler = new Handler(Looper.getMainLooper());
        public final String endpoint;
        public final String apiKey;
        public final String sessionId;
        public final String payload;

        public SendTask(String endpoint, String apiKey, String sessionId, String payload) {
            this.endpoint = endpoint;
            this.apiKey = apiKey;
            this.sessionId = sessionId;
            this.payload = payload;
        }

        public void execute(Callback<ServerResponse> successCallback, Callback<AttestationException> errorCallback) {
            // With no endpoint, neither callback is ever called.
            if (endpoint == null) {
                log.debug("No valid endpoint");
                return;
            }
            executor.execute(() -> sendInBackground(errorCallback, successCallback));
        }

        public void sendInBackground(Callback<AttestationException> errorCallback, Callback<ServerResponse> successCallback) {
            System.currentTimeMillis();
            try {
                log.debug("sendN [" + endpoint + "]");
                ServerResponse response = new HttpClient()
                        .send(endpoint, apiKey, sessionId, payload);
                // A response whose body is not present by StringUtils.isPresent becomes a
                // NETWORK_HTTP_ERROR rather than a success.
                if (!StringUtils.isPresent(response.getBody())) {
                    handler.post(() -> errorCallback.apply(new AttestationException(new SdkError(ErrorCode.NETWORK_HTTP_ERROR, "No response from server"))));
                } else {
                    handler.post(() -> successCallback.apply(response));
                }
            } catch (AttestationException e) {
                // AttestationException reaches the error callback unchanged.
                log.error("Failed in doInBackground: " + e.getError(), e);
                handler.post(() -> errorCallback.apply(e));
            } catch (Exception e2) {
                log.error("Failed in doInBackground", e2);
                handler.post(() -> errorCallback.apply(new AttestationException(new SdkError(ErrorCode.NETWORK_HTTP_ERROR, "Failed to send message"))));
            }
        }
    }
}
