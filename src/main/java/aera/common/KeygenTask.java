/*
 * Holds the state for one key generation step and, when run, asks the verify backend for the key
 * bytes. The two callbacks it builds both read this task's fields. On success the bytes go to the
 * controller for signing, with successCallback and errorCallback passed along. On failure the
 * exception is logged and sent to errorCallback. The task itself never calls either callback
 * directly.
 */
package aera.common;

import core.AuthSettings;
import core.CryptoSession;
import aera.auth.AuthenticationMode;

public class KeygenTask implements Runnable {
    public final IdentityController controller;
    public final AuthenticationMode authMode;
    public final AuthSettings settings;
    public final CryptoSession cryptoSession;
    public final AuthWebView authWebView;
    /**
     * Receives failures from both the fetch and the signing step, always as an
     * AttestationException.
     */
    public final Callback errorCallback;
    public final Callback successCallback;
    /**
     * Used only in run; neither callback reads it.
     */
    public final VerifyBackend verifyBackend;
    public final VerificationResult verificationResult;
    public final String sessionId;

    public KeygenTask(final IdentityController controller,
                      final VerifyBackend verifyBackend,
                      final AuthenticationMode authMode,
                      final AuthSettings settings,
                      final VerificationResult verificationResult,
                      final String sessionId,
                      final CryptoSession cryptoSession,
                      final AuthWebView authWebView,
                      final Callback successCallback,
                      final Callback errorCallback) {

        this.controller = controller;
        this.verifyBackend = verifyBackend;
        this.authMode = authMode;
        this.settings = settings;
        this.verificationResult = verificationResult;
        this.sessionId = sessionId;
        this.cryptoSession = cryptoSession;
        this.authWebView = authWebView;
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
    }

    @Override
    public void run() {
        // run keygen, then continue with the key bytes or report the error
        verifyBackend.fetchToken(
                this.authMode, this.settings, this.verificationResult, this.sessionId,
                this.cryptoSession, new KeyBytesCallback(this),
                new KeygenErrorCallback(this));
    }
}
