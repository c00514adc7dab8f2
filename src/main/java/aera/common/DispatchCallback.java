/*
 * Receives the label produced by importing the server response and posts a DeliverResultTask
 * through authWebView.post, so delivery happens later rather than inside this call.
 */
package aera.common;

import aera.auth.Label;

public class DispatchCallback implements Callback {

    public final ServerResponseCallback responseCallback;

    public DispatchCallback(final ServerResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    public void onKeyGenResult(final Label label) {
        responseCallback.messageCallback.dvCallback.authWebView.post(new DeliverResultTask(this, label));
    }

    @Override
    public void apply(final Object o) {
        onKeyGenResult((Label) o);
    }
}
