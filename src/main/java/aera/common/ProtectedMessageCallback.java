/*
 * Encrypts a secure request's payload and sends the request to the controller's authUrl with its
 * sessionToken. The reply goes to a ServerResponseCallback that keeps a reference back here.
 */
package aera.common;

import net.SecureRequest;
import core.AttestationException;
import aera.auth.SdkError;
import aera.auth.ErrorCode;

public class ProtectedMessageCallback implements Callback {

    public final DVResultCallback dvCallback;

    public ProtectedMessageCallback(final DVResultCallback dvCallback) {
        this.dvCallback = dvCallback;
    }

    public void onMessageReady(final SecureRequest secureRequest) {
        byte[] protectedPayload;
        // Any exception during encryption is reported as INITIALIZATION_SECURE_REQUEST_ERROR
        // through the DV callback, and the request is then not sent.
        try {
            CryptoHelper cryptoHelper = new CryptoHelper();
            protectedPayload = cryptoHelper.encryptWithEmbeddedKey(secureRequest.getPayload());
            // Only the length of the encrypted payload is logged, never its contents.
            dvCallback.controller.logger.debug("PL [len=" + protectedPayload.length + "]");
        } catch (Exception exc) {
            dvCallback.controller.logger.error("Failed to protect msg", exc);
            dvCallback.callback.apply(new AttestationException(new SdkError(
                    ErrorCode.INITIALIZATION_SECURE_REQUEST_ERROR, exc.getMessage(), null), exc));
            return;
        }
        // The protected payload must be set on the request before it is sent.
        secureRequest.setProtectedPayload(protectedPayload);
        dvCallback.controller.sendPayloadTask(dvCallback.authWebView, secureRequest,
                dvCallback.controller.authUrl, dvCallback.controller.sessionToken,
                new ServerResponseCallback(this), dvCallback.callback);
    }

    @Override
    public void apply(final Object o) {
        onMessageReady((SecureRequest) o);
    }
}
