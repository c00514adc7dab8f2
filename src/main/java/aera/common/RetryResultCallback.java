/*
 * Handles a finished verification retry by logging its result code. It then passes that code, with
 * the handler's authentication mode, to the controller's pending-flag update.
 */
package aera.common;

public class RetryResultCallback implements Callback {

    public final ResultCodeHandler handler;

    public RetryResultCallback(final ResultCodeHandler handler) {
        this.handler = handler;
    }

    public void onRetryResult(final Integer data) {
        handler.controller.logger.debug("deviceVerification:retry:resultCode: " + data);
        handler.controller.updateAuthPendingFlag(handler.authMode, data);
    }

    @Override
    public void apply(final Object o) {
        onRetryResult((Integer) o);
    }
}
