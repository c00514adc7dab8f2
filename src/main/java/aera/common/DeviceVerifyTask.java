/*
 * Runs one device verification round off the main thread and records its progress and outcome
 * through the StateStore reporter. doInBackground first checks the verifier. If the verifier is
 * usable, it fetches a challenge from endpoint and hands it to the verifier; the verifier's
 * callbacks then send the resulting token back to the server through handleGoogleResponse and
 * callVerifyApi. Verifier failures carrying one of two specific messages are retried up to two
 * more times, through a chain of nested callback classes that share the challenge and start time.
 * If the verifier is missing or unusable but a session exists, a status-only report is sent
 * instead. The paths write the shared status field, which onPostExecute hands to successCallback
 * unless doInBackground returned an exception.
 */
package aera.common;

import core.AttestationException;
import core.AuthSettings;
import core.AuthUtils;
import core.CryptoSession;

import net.ServerResponse;

import aera.auth.SdkError;
import aera.auth.AuthenticationMode;
import aera.auth.ErrorCode;
import aera.auth.Initializer;

import app.logging.ExpiryPolicy;
import app.logging.Logger;
import app.logging.LoggerFactory;
import app.logging.StringUtils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.UUID;

import org.json.JSONObject;

public class DeviceVerifyTask extends AsyncTask<String, Integer, Exception> {
    public final Logger log = LoggerFactory.getLogger(this.getClass());
    public final Context context;
    public final PolicyRecord sessionStore;
    public final StateStore reporter;
    public final String endpoint;
    public final String sessionId;
    public final Initializer verifier;
    public final String requestTag;
    public final AuthSettings config;
    public final AuthenticationMode tokenProvider;
    public final UUID uuid;
    public final Callback successCallback;
    public final Callback errorCallback;
    /**
     * Shared by doInBackground and the nested callback classes, and read when onPostExecute's
     * posted Runnable runs. Values set in this file are 0, 1 to 7, 9, 10, 11, 19, 20, the server's
     * "pres" value, or a server code above 41.
     */
    public Integer status = 0;

    public DeviceVerifyTask(Context context,
                            PolicyRecord ss,
                            StateStore reporter,
                            String endpoint,
                            String requestTag,
                            Initializer verifier,
                            AuthSettings config,
                            AuthenticationMode tokenProvider,
                            UUID uuid,
                            Callback successCallback,
                            Callback errorCallback) {
        this.context = context;
        this.sessionStore = ss;
        this.reporter = reporter;
        this.endpoint = endpoint;
        this.requestTag = requestTag;
        this.verifier = verifier;
        this.config = config;
        this.tokenProvider = tokenProvider;
        this.uuid = uuid;
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
        // Captured once at construction and used by doInBackground and the nested callbacks.
        // callVerifyApi instead rereads the store's session ID on each call.
        this.sessionId = ss.getSessionId();
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public Exception doInBackground(String... params) {
        // Used only for the elapsed-time log in the finally block below.
        long start = System.currentTimeMillis();
        boolean connected = true;
        // A null verifier is only logged through status 2; unlike 3 and 4 it is never passed to
        // reporter.setDeviceCheckStatus here.
        if (verifier == null) {
            status = 2;
            connected = false;
        } else {
            try {
                // An unsupported verifier gives status 3 and an exception from the check gives 4.
                // Both are reported at once, and both then lead to the status-only branch further
                // down.
                if (!verifier.isSupported(context)) {
                    status = 3;
                    reporter.setDeviceCheckStatus(status);
                    connected = false;
                }
            } catch (Exception e) {
                status = 4;
                reporter.setDeviceCheckStatus(status);
                connected = false;
            }
        }

        // without a usable verifier the status is only reported when a session exists
        if (connected) {
            log.debug("Starting DV ...");

            CryptoSession request = new CryptoSession();
            // The session ID and request tag are added only when non-empty, and tag 30 only when a
            // tokenProvider is set. An empty session ID therefore sends a challenge request
            // without tag 1.
            if (StringUtils.isNotEmpty(sessionId)) {
                request.putBytes(1, sessionId.getBytes(StandardCharsets.UTF_8));
            }
            if (StringUtils.isNotEmpty(requestTag)) {
                request.putBytes(6, requestTag.getBytes(StandardCharsets.UTF_8));
            }
            if (tokenProvider != null) {
                request.putInt(30, tokenProvider.getCode());
            }
            CryptoSession payload = new CryptoSession();
            // The request info is built with requestTag here. The status-only branch passes null
            // instead, and wraps its request under -120 rather than -118.
            payload.putBytes(-124, DeviceInfoBuilder.buildRequestInfo(context, requestTag, config).toBytes());
            payload.putBytes(-118, request.toBytes());

            ServerResponse sendResult = null;
            try {
                // Reporter status 21 and 22 mark the first and second challenge sends, so the
                // progress is recorded before each blocking call.
                reporter.setDeviceCheckStatus(21);
                sendResult = ErrorReporter.sendReportSync(endpoint, sessionId, payload);
            } catch (Exception e) {
                log.debug("Chall failed first", e);
                try {
                    // The retry sends the same payload object with int field 127 set to 1. Only a
                    // failure of this second send ends the task, with status 5 and the exception
                    // text under "SNM".
                    payload.putInt(127, 1);
                    reporter.setDeviceCheckStatus(22);
                    sendResult = ErrorReporter.sendReportSync(endpoint, sessionId, payload);
                } catch (Exception ex) {
                    log.debug("Chall failed second", ex);
                    status = 5;
                    reporter.putString("SNR", "" + status);
                    reporter.putString("SNM", ex.toString());
                    reporter.setDeviceCheckStatus(status);
                    // A returned exception makes onPostExecute route it to errorCallback instead
                    // of successCallback.
                    return ex;
                }
            }

            byte[] challenge = null;
            try {
                // A response without a certificate skips the "CH" entry. With one, the SHA-256
                // digest of its encoded form is stored after AuthUtils.encode.
                X509Certificate cert = sendResult.getCertificate();
                if (cert != null) {
                    MessageDigest digest = MessageDigest.getInstance("SHA256");
                    digest.update(cert.getEncoded());
                    String pin = AuthUtils.encode(digest.digest());
                    reporter.putString("CH", pin);
                }

                JSONObject json = new JSONObject(sendResult.getBody());
                log.debug("sendResult.getResultStr()" + sendResult.getBody());
                // This path returns null rather than an exception, so onPostExecute treats it as a
                // success and successCallback receives status 5.
                if (!json.has("data")) {
                    status = 5;
                    reporter.putString("SNR", "" + status);
                    reporter.putString("SNM", "NoChallengeFromServer");
                    reporter.setDeviceCheckStatus(status);
                    return null;
                }
                challenge = AuthUtils.decode(json.getString("data"));
            } catch (Exception e) {
                log.debug("Failed", e);
                status = 5;
                reporter.putString("SNR", "" + status);
                reporter.putString("SNM", e.toString());
                reporter.setDeviceCheckStatus(status);
                return e;
            }

            // Set before the verifier runs. It survives only if no callback writes status before
            // onPostExecute reads it.
            status = 19;

            // challenge is assigned twice and so cannot be captured by the anonymous callback;
            // this single-assignment copy can.
            byte[] chall = challenge;
            try {
                reporter.setDeviceCheckStatus(23);
                // The start time of the signing step. It travels through the retry callbacks so
                // that callVerifyApi can send the elapsed milliseconds under tag 13.
                long fc = System.currentTimeMillis();
                // The verifier (PlayDeviceVerifier) blocks until its answer and calls back before
                // initialize returns, so status holds the outcome when onPostExecute runs.
                verifier.initialize(
                        context,
                        chall,
                        new Callback() {
                            public void onSuccess(String dvToken) {
                                handleGoogleResponse(dvToken, chall, fc, 1);
                            }

                            @Override
                            public void apply(Object arg) {
                                onSuccess((String) arg);
                            }
                        }, new FirstFailureCallback(chall, fc));
            } catch (Exception e) {
                // An exception thrown by initialize itself goes to errorCallback. The finally
                // block logs the duration and the current status on every outcome of this try.
                return e;
            } finally {
                long etime = System.currentTimeMillis() - start;
                log.debug("DV done in: " + etime + "ms. Result: " + status);
            }
        } else if (StringUtils.isNotEmpty(sessionId)) {
            // Status-only report: tag 4 carries the 2, 3 or 4 set above.
            CryptoSession request = new CryptoSession();
            request.putBytes(1, sessionId.getBytes(StandardCharsets.UTF_8));
            request.putInt(4, status);
            if (tokenProvider != null) {
                request.putInt(30, tokenProvider.getCode());
            }
            // Unlike the challenge request, the tag is added whenever it is non-null, including
            // when it is empty, and it is added with putString.
            if (requestTag != null) {
                request.putString(6, requestTag);
            }

            CryptoSession payload = new CryptoSession();
            payload.putBytes(-124, DeviceInfoBuilder.buildRequestInfo(context, null, config).toBytes());
            payload.putBytes(-120, request.toBytes());

            ServerResponse result = null;

            // Written before the send, for example "SN_STATUS_3" for an unsupported verifier.
            reporter.putString("SNM", "SN_STATUS_" + status);
            try {
                result = ErrorReporter.sendReportSync(endpoint, sessionId, payload);
                log.debug("preInit:sendResult:" + result.getBody());
                X509Certificate cert = result.getCertificate();
                MessageDigest digest = MessageDigest.getInstance("SHA256");
                digest.update(cert.getEncoded());
                String pin = AuthUtils.encode(digest.digest());
                reporter.putString("CH", pin);
                // Any exception from the send, the certificate or the hashing gives 11 instead. In
                // both cases doInBackground returns null, so successCallback later receives 10 or
                // 11.
                status = 10;
            } catch (Exception ex) {
                log.debug("Failed", ex);
                status = 11;
            }
            reporter.putString("SNR", "" + status);
            reporter.setDeviceCheckStatus(status);
        }
        return null;
    }

    /**
     * First link of the retry chain. It keeps the challenge and sign start time, which the second-
     * and third-attempt callbacks read through firstCb.
     */
    public class FirstFailureCallback implements Callback {
        public final byte[] challenge;
        public final long startTime;


        public FirstFailureCallback(byte[] challenge, long signStart) {
            this.challenge = challenge;
            this.startTime = signStart;
        }

        public void onFailure(Exception error) {
            log.debug("DV API call failure", error);


            String emsg = error.toString();
            boolean doRetry = false;
            // Only these two message substrings trigger a retry. Any other failure is reported to
            // ErrorReporter with the attempt-1 label and sets status 6.
            if(emsg.contains("Network error: unable to obtain integrity details")){
                //fast retry
                doRetry = true;
            }else if(emsg.contains("There is a transient error on the calling device")){
                doRetry = true;
            }

            if (doRetry) {
                // Example: a network-error message waits 200 ms and a transient-error message
                // waits 4000 ms. The second stage uses 500 and 5000 ms.
                int waitBefore2ndCall = 4000;
                if(emsg.contains("Network error: unable to obtain integrity details")){
                    waitBefore2ndCall = 200;
                }
                log.info("Making second google call");
                try {
                    // This sleeps on whichever thread delivered the failure. An interruption only
                    // shortens the wait.
                    Thread.sleep(waitBefore2ndCall);
                } catch (InterruptedException ex) {
                    //ignore
                }
                // The retry reuses the original challenge, and its callbacks link back to this
                // object for the challenge and start time.
                verifier.initialize(
                        context,
                        challenge,
                        new SecondSuccessCallback(this),
                        new SecondFailureCallback(this));
            } else {
                ErrorReporter.reportError(context, sessionId, requestTag, "DVTask:PlayFailed:1", error);
                status = 6;
                reporter.putString("SNR", "" + status);
                reporter.putString("SNM", error.toString());
                reporter.setDeviceCheckStatus(status);
            }
        }

        @Override
        public void apply(Object arg) {
            onFailure((Exception) arg);
        }

    }

    /**
     * Passes firstCb's start time, so the elapsed time sent under tag 13 counts from the first
     * signing attempt, not from this retry.
     */
    public class SecondSuccessCallback implements Callback {
        public final FirstFailureCallback firstCb;

        public SecondSuccessCallback(FirstFailureCallback firstFailureCallback) {
            this.firstCb = firstFailureCallback;
        }

        public void onSuccess(String dvToken) {
            handleGoogleResponse(dvToken, firstCb.challenge, firstCb.startTime, 2);
        }

        @Override
        public void apply(Object arg) {
            onSuccess((String) arg);
        }
    }

    /**
     * Same retry rule as FirstFailureCallback, but with longer waits; when there is no retry it
     * reports the attempt-2 label.
     */
    public class SecondFailureCallback implements Callback {
        public final FirstFailureCallback firstCb;

        public SecondFailureCallback(FirstFailureCallback firstFailureCallback) {
            this.firstCb = firstFailureCallback;
        }

        public void onFailure(Exception error) {
            log.debug("Second DV API call failure", error);

            String emsg = error.toString();
            boolean doRetry = false;
            if(emsg.contains("Network error: unable to obtain integrity details")){
                //fast retry
                doRetry = true;
            }else if(emsg.contains("There is a transient error on the calling device")){
                doRetry = true;
            }

            if (doRetry) {
                // Example: a transient-error message waits 5000 ms here, and a network-error
                // message waits 500 ms.
                int waitBefore2ndCall = 5000;
                if(emsg.contains("Network error: unable to obtain integrity details")){
                    waitBefore2ndCall = 500;
                }
                log.info("Making third google call");
                try {
                    Thread.sleep(waitBefore2ndCall);
                } catch (InterruptedException ex) {
                    //ignore
                }
                verifier.initialize(
                        context,
                        firstCb.challenge,
                        new ThirdSuccessCallback(this),
                        new ThirdFailureCallback(this));
            } else {
                ErrorReporter.reportError(context, sessionId, requestTag, "DVTask:PlayFailed:2", error);
                status = 6;
                reporter.putString("SNR", "" + status);
                reporter.putString("SNM", error.toString());
                reporter.setDeviceCheckStatus(status);
            }
        }

        @Override
        public void apply(Object arg) {
            onFailure((Exception) arg);
        }
    }

    public class ThirdSuccessCallback implements Callback {
        public final SecondFailureCallback secondFailureCallback;

        public ThirdSuccessCallback(SecondFailureCallback secondFailureCallback) {
            this.secondFailureCallback = secondFailureCallback;
        }

        public void onSuccess(String dvToken) {
            FirstFailureCallback firstFailureCallback = secondFailureCallback.firstCb;
            handleGoogleResponse(dvToken, firstFailureCallback.challenge, firstFailureCallback.startTime, 3);
        }

        @Override
        public void apply(Object arg) {
            onSuccess((String) arg);
        }
    }

    /**
     * End of the chain: every failure here is final and sets status 6, with no further retry.
     */
    public class ThirdFailureCallback implements Callback {
        public final SecondFailureCallback secondFailureCallback;

        public ThirdFailureCallback(SecondFailureCallback secondFailureCallback) {
            this.secondFailureCallback = secondFailureCallback;
        }

        public void onFailure(Exception error) {
            log.debug("Last DV API call failure", error);

            ErrorReporter.reportError(context, sessionId, requestTag, "DVTask:PlayFailed:3", error);
            status = 6;
            reporter.putString("SNR", "" + status);
            reporter.putString("SNM", error.toString());
            reporter.setDeviceCheckStatus(status);
        }

        @Override
        public void apply(Object arg) {
            onFailure((Exception) arg);
        }
    }

    /**
     * Copies "poc" and "pot" into the record when present, encodes the whole record with
     * ExpiryPolicy and stores a non-null result through reporter.setToken. Any exception yields
     * false, which handleGoogleResponse does not check.
     */
    public final boolean applyResponse(PolicyRecord ps, JSONObject json) {
        try {
            if (json.has("poc")) {
                ps.setPolicyCount(json.getInt("poc"));
            }
            if (json.has("pot")) {
                ps.setPolicyTimeout(json.getLong("pot"));
            }
            String str = ExpiryPolicy.encodeToString(ps);
            if (str != null) {
                reporter.setToken(str);
            }
            return true;
        } catch (Exception e) {
            log.debug("handleSNResponse failed: " + e.toString());
            return false;
        }
    }

    /**
     * attempt is the attempt number, 1 to 3, and is not used in the body.
     */
    public final void handleGoogleResponse(String dvToken, byte[] challenge, long signStart, int attempt) {
        // Sends the token with callVerifyApi, maps the JSON "code" to status, and reports status
        // under "SNR" and to the reporter.
        try {
            log.debug("From Google: " + dvToken.substring(0, 10));
            String verifyResult = callVerifyApi(endpoint, sessionStore, requestTag, challenge, dvToken, uuid, signStart);
            log.debug("DV response: " + verifyResult);

            JSONObject json = new JSONObject(verifyResult);
            // Examples: {"code":0} gives 1, {"code":0,"pres":8} gives 8, {"code":41} gives 20,
            // {"code":45} gives 45, and {"code":3} or a negative code gives 9. A reply without
            // "code" leaves status unchanged (19 on the first attempt) and still reports it.
            if (json.has("code")) {
                int code = json.getInt("code");
                if (code == 0) {
                    status = 1;
                    if (json.has("pres")) {
                        status = json.getInt("pres");
                    }
                    log.debug("DV OK, marking last done now: " + status);
                    // Only a code of 0 updates the last timestamp and applies the policy fields.
                    sessionStore.setLastTimestamp(System.currentTimeMillis());
                    applyResponse(sessionStore, json);
                } else {
                    if (code > 40) {
                        if (code == 41) {
                            log.debug("DV RetryPlease");
                            status = 20;
                        } else {
                            log.debug("DV ResponseCode: " + code);
                            status = code;
                        }
                    } else {
                        log.debug("DV NOK: " + code);
                        status = 9;
                    }
                }
            }
            reporter.putString("SNR", "" + status);
            reporter.setDeviceCheckStatus(status);
        } catch (Exception ex) {
            // Any failure in sending, parsing or mapping ends as status 7, with the exception text
            // under "SNM".
            log.debug("DV verification failure: " + ex.toString());
            status = 7;
            reporter.putString("SNR", "" + status);
            reporter.putString("SNM", ex.toString());
            reporter.setDeviceCheckStatus(status);
        }
    }

    @Override
    public void onPostExecute(Exception ex) {
        log.debug("onPostExecute:result: " + status);

        // An AttestationException passes its own SdkError through. Other exceptions are wrapped as
        // DV_REQUEST_ERROR with the exception's text.
        if (ex != null) {
            if(ex instanceof AttestationException){
                AttestationException e = (AttestationException) ex;
                errorCallback.apply(e.getError());
            } else {
                errorCallback.apply(new SdkError(ErrorCode.DV_REQUEST_ERROR, ex.toString()));
            }
        } else {
            // AsyncTask runs onPostExecute on the main thread, so this Handler posts to that
            // thread's looper. status is read when the Runnable runs, not when it is posted.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    successCallback.apply(status);
                }
            });
        }
    }

    /**
     * uuidString receives requestTag from handleGoogleResponse and goes under tag 6, the same tag
     * that requestTag uses in the other requests.
     */
    public final String callVerifyApi(String endpoint, PolicyRecord ss, String uuidString, byte[] chall, String dvtoken, UUID uid, long signStart) throws IOException {
        String sessionId = ss.getSessionId();
        // The record's last count is widened and sent as a long under tag 11.
        int counter = ss.getLastCount();

        CryptoSession request = new CryptoSession();
        request.putBytes(2, chall);
        if (uid != null) {
            request.putBytes(12, uid.toString().getBytes(StandardCharsets.UTF_8));
        }
        request.putBytes(3, dvtoken.getBytes(StandardCharsets.UTF_8));
        if (StringUtils.isNotEmpty(sessionId)) {
            request.putBytes(1, sessionId.getBytes(StandardCharsets.UTF_8));
        }
        if (StringUtils.isNotEmpty(uuidString)) {
            request.putBytes(6, uuidString.getBytes(StandardCharsets.UTF_8));
        }

        request.putLong(11, counter);
        // Example: a signStart taken 1500 ms earlier sends 1500.
        request.putLong(13, System.currentTimeMillis() - signStart);

        CryptoSession payload = new CryptoSession();
        payload.putBytes(-119, request.toBytes());

        ServerResponse result = null;
        try {
            // Reporter status 25 and 26 mark the two sends. An exception from the second send
            // propagates to handleGoogleResponse, which turns it into status 7.
            reporter.setDeviceCheckStatus(25);
            result = ErrorReporter.sendReportSync(endpoint, sessionId, payload);
        } catch (Exception e) {
            log.debug("Verify failed first", e);
            payload.putInt(127, 1);
            reporter.setDeviceCheckStatus(26);
            result = ErrorReporter.sendReportSync(endpoint, sessionId, payload);
        }

        return result.getBody();
    }

}
