/*
 * Holds everything one verification request needs and, when run, starts that request on the verify
 * backend. Each of the three callbacks it builds keeps a reference to this runnable and reads its
 * fields. One shows the biometric view, one forwards returned data to resultCallback, and one
 * either ends the flow or shows an error in authWebView.
 */
package aera.common;

import android.content.Context;

public class AuthRunnable implements Runnable {

    public final IdentityController controller;
    public final VerifyBackend verifyBackend;
    public final AuthWebView authWebView;
    public final String sessionId;
    public final byte[] requestData;
    public final ResultCallback resultCallback;
    public final Context context;

    public AuthRunnable(final IdentityController controller,
                        final VerifyBackend verifyBackend,
                        final AuthWebView authWebView,
                        final String sessionId,
                        final byte[] requestData,
                        final ResultCallback resultCallback,
                        final Context context) {
        this.controller = controller;
        this.verifyBackend = verifyBackend;
        this.authWebView = authWebView;
        this.sessionId = sessionId;
        this.requestData = requestData;
        this.resultCallback = resultCallback;
        this.context = context;
    }

    @Override
    public void run() {
        // A fresh set of callbacks is built on every run, each bound to this runnable's current
        // fields.
        verifyBackend.requestVerify(
                authWebView, sessionId, requestData,
                new ShowViewTask(this),
                new ResultForwarder(this),
                new AuthErrorHandler(this));
    }

}
