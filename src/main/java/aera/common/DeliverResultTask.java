/*
 * Runs from authWebView's post queue and delivers the key generation label, wrapped as a
 * successful AuthResult, to the DVResultCallback's resultCallback through the chain of back
 * references.
 */
package aera.common;

import aera.auth.Label;

public class DeliverResultTask implements Runnable {

    public final DispatchCallback dispatchCallback;
    public final Label label;

    public DeliverResultTask(final DispatchCallback dispatchCallback, final Label label) {
        this.dispatchCallback = dispatchCallback;
        this.label = label;
    }

    @Override
    public void run() {
        AuthResult authResult = AuthResult.success(label.getValue());
        dispatchCallback.responseCallback.messageCallback.dvCallback.resultCallback.onResult(authResult);
    }
}
