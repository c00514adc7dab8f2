/*
 * Builds error reports as tagged CryptoSession structures and nests each inside an outer session
 * that also carries device and request info. postReport then encrypts and base64-encodes the
 * bytes, wraps them as a JSON report field, and sends them asynchronously via MessageSender.
 * sendReportSync posts the same body on the calling thread and returns the response. reportError
 * and the two sendErrorReportWith methods go through sendErrorReport, whose callbacks only log.
 * The target url comes from getReportUrl: a fixed debug address, or the stored preference "u".
 */
package aera.common;

import android.content.Context;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import aera.auth.AuthenticationMode;
import aera.auth.SdkError;
import net.HttpClient;
import net.ServerResponse;
import core.AuthSettings;
import core.AuthUtils;
import core.CryptoSession;
import core.Encodings;

import app.logging.Logger;
import app.logging.LoggerFactory;
import app.logging.StringUtils;

public abstract class ErrorReporter {
    public static Logger LOG = LoggerFactory.getLogger(ErrorReporter.class);

    public static Logger getLogger() {
        return LOG;
    }

    /**
     * A null report is a no-op. The code tag is written only for positive codes, and every caller
     * in this class passes 0, so only the reason and stack trace are added. Any exception while
     * writing is swallowed, which can leave the report partly filled.
     */
    public static void writeReportDetails(CryptoSession report, int errorCode, String reason, Throwable originalException) {
        if (report == null) {
            return;
        }
        try {
            // -113: error code, -114: error description, -115: stack trace
            if (errorCode > 0) {
                report.putBytes(-113, Encodings.intToBytes(errorCode));
            }

            if (reason != null && StringUtils.isNotEmpty(reason)) {
                report.putBytes(-114, reason.getBytes(StandardCharsets.UTF_8));
            }

            if (originalException != null) {
                StringWriter sw = new StringWriter();
                originalException.printStackTrace(new PrintWriter(sw));
                report.putBytes(-115, sw.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception ignored) {
        }
    }

    public static String getReportUrl(Context context) {
        // Debug mode overrides the stored url; otherwise this returns whatever PrefsStore holds
        // under "u", which sendReport treats as possibly null.
        if (IdentityController.debugMode) {
            return "https://api.reports.example/identitymodule/signatures/sdk/report";
        }
        PrefsStore settings = new PrefsStore(context);
        return settings.getValue("u");
    }

    /**
     * error must be non-null, because its toString() becomes the reason. The inner report goes
     * under tag -123 and the request info, built without a tid, under -124. No identity id is
     * sent, and both callbacks only log.
     */
    public static void submitCompatError(final Context context, AuthenticationMode authMode, AuthSettings authSettings, SdkError error, Throwable originalException) {
        CryptoSession report = new CryptoSession();
        if (authMode != null) {
            report.putInt(30, authMode.getCode());
        }
        ErrorReporter.writeReportDetails(report, 0, error.toString(), originalException);

        CryptoSession requestInfo = DeviceInfoBuilder.buildRequestInfo(context, null, authSettings);

        CryptoSession overallReport = new CryptoSession();
        overallReport.putBytes(-124, requestInfo.toByteArray());
        overallReport.putBytes(-123, report.toByteArray());

        Callback onSuccess = new Callback() {
            public void onResponse(ServerResponse response) {
                getLogger().debug("submitCompatError:sendResult:" + response.getBody());
            }

            @Override
            public void apply(Object o) {
                onResponse((ServerResponse) o);
            }
        };

        Callback onError = new Callback() {
            public void onFailure(Exception e) {
                getLogger().error("Sending failed", e);
            }

            @Override
            public void apply(Object o) {
                onFailure((Exception) o);
            }
        };

        postReport(getReportUrl(context), null, overallReport, onSuccess, onError);
    }


    public static void reportError(Context context, String identityID, String tid, String message, Exception originalException) {
        sendErrorReport(124, context, identityID, tid, message, originalException, null);
    }

    public static void sendReport(Context context, String tokenOrIdentityID, CryptoSession report, Callback onSuccess, Callback onError) {
        String reportUrl = getReportUrl(context);

        // Only this path checks the url: with none stored, onError receives an Exception and
        // nothing is sent, so onError must be non-null.
        if (reportUrl == null) {
            Exception e = new Exception("HostURL not set");
            onError.apply(e);
            return;
        }
        postReport(reportUrl, tokenOrIdentityID, report, onSuccess, onError);
    }

    public static void postReport(
            String reportUrl,
            String tokenOrIdentityID,
            CryptoSession report,
            Callback onSuccess,
            Callback onFailure) {
        // A null report returns without calling either callback.
        if (report == null) {
            return;
        }

        String encodedBytes;
        try {
            byte[] reportBytes = report.toByteArray();
            byte[] encryptedReportBytes = new CryptoHelper().encryptWithEmbeddedKey(reportBytes);
            encodedBytes = AuthUtils.encodeBase64(encryptedReportBytes);
        } catch (Exception err) {
            // If serializing or encrypting fails, the failure text replaces the encoded bytes and
            // the body is still sent; on success the body is {"report":"<base64 text>"}.
            encodedBytes = "Failed to create EncryptedReport: " + err.toString();
        }
        String reportSpecificBody = "{\"report\":\"" + encodedBytes + "\"}";

        new MessageSender().send(reportUrl, reportSpecificBody, tokenOrIdentityID, onSuccess, onFailure);
    }

    /**
     * Builds the same body as postReport but posts on the calling thread and returns the response;
     * a null report returns null, and an IOException from the post propagates.
     */
    public static ServerResponse sendReportSync(String reportUrl, String tokenOrIdentityID, CryptoSession report) throws IOException {
        if (report == null) {
            return null;
        }

        String encodedBytes;
        try {
            byte[] reportBytes = report.toByteArray();
            byte[] encryptedReportBytes = new CryptoHelper().encryptWithEmbeddedKey(reportBytes);
            encodedBytes = AuthUtils.encodeBase64(encryptedReportBytes);
        } catch (Exception err) {
            encodedBytes = "Failed to create EncryptedReport: " + err.toString();
        }
        String reportSpecificBody = "{\"report\":\"" + encodedBytes + "\"}";
        return new HttpClient().post(reportUrl, reportSpecificBody, null, tokenOrIdentityID);
    }

    public static void sendErrorReport(
            int platformTypeTag,
            final Context context,
            String identityID,
            String tid,
            String message,
            Exception originalException,
            AuthenticationMode authModeFromRequest
    ) {
        LOG.debug("Sending errorReport");
        CryptoSession overallReport = new CryptoSession();
        // A null identity id is replaced by a fixed all-zero UUID string, stored under tag 1 and
        // also passed as the token when posting.
        String actualIdentityID = identityID != null ? identityID : "00000000-0000-0000-0000-000000000000";
        byte[] identityIdBytes = actualIdentityID.getBytes(StandardCharsets.UTF_8);
        overallReport.putBytes(1, identityIdBytes);
        if (authModeFromRequest != null) {
            overallReport.putInt(30, authModeFromRequest.getCode());
        }

        ErrorReporter.writeReportDetails(overallReport, 0, message, originalException);

        // The request info carries the tid and the compat settings from IdentityController and
        // goes under tag -124. The inner report goes under platformTypeTag, e.g. -122 from
        // sendErrorReportWithCode or 124 from reportError.
        CryptoSession requestInfo = DeviceInfoBuilder.buildRequestInfo(context, tid, IdentityController.buildCompatReport(context));

        CryptoSession overallReport2 = new CryptoSession();
        overallReport2.putBytes(-124, requestInfo.toByteArray());
        overallReport2.putBytes(platformTypeTag, overallReport.toByteArray());
        // Captured so both callbacks can log the milliseconds elapsed since the report was built.
        final long timestamp = System.currentTimeMillis();
        Callback onSuccess = new Callback() {
            public void onResponse(ServerResponse response) {
                getLogger().debug("DONE IN: " + (System.currentTimeMillis() - timestamp) + " ms. Response: " + response.getBody());
            }

            @Override
            public void apply(Object o) {
                onResponse((ServerResponse) o);
            }
        };

        Callback onError = new Callback() {
            public void onFailure(Exception e) {
                getLogger().error("Sending failed: " + (System.currentTimeMillis() - timestamp), e);
            }

            @Override
            public void apply(Object o) {
                onFailure((Exception) o);
            }
        };
        postReport(getReportUrl(context), actualIdentityID, overallReport2, onSuccess, onError);
    }

    public static void sendErrorReportWithDetails(final Context context, String identityID, AuthenticationMode authMode, String message, Exception originalException) {
        // Passes the auth mode, which is stored under tag 30, and no tid.
        int platformTypeTag = -121;
        sendErrorReport(platformTypeTag, context, identityID, null, message, originalException, authMode);
    }

    public static void sendErrorReportWithCode(final Context context, String identityID, String tid, String message, Exception originalException) {
        // Passes a tid but no auth mode.
        int platformTypeTag = -122;
        sendErrorReport(platformTypeTag, context, identityID, tid, message, originalException, null);
    }
}
