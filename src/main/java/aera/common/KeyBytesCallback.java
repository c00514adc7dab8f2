/*
 * Takes the generated key bytes and hides the loading indicator. It then passes the bytes, with
 * the task's mode, settings and crypto session, to the controller to sign the registration
 * request.
 */
package aera.common;

public class KeyBytesCallback implements Callback {
    public final KeygenTask task;

    public KeyBytesCallback(final KeygenTask task) {
        this.task = task;
    }

    public void onKeyBytes(final byte[] data) {
        task.authWebView.hideLoading();
        task.controller.signRegistrationRequest(
                task.authWebView, task.authMode,
                task.settings, task.cryptoSession, data,
                task.successCallback, task.errorCallback);
    }

    @Override
    public void apply(final Object o) {
        onKeyBytes((byte[]) o);
    }
}
