/*
 * Handles a failed verification retry by logging the error and the authentication mode. It then
 * updates the controller's pending flag with a null result code, since the retry produced no code.
 */
package aera.common;

import aera.auth.SdkError;

public class RetryFailureCallback implements Callback {

    public final ResultCodeHandler handler;

    public RetryFailureCallback(final ResultCodeHandler handler) {
        this.handler = handler;
    }

    public void onRetryFailed(final SdkError error) {
        handler.controller.logger.debug("deviceVerification:retry:failed: " + error);
        handler.controller.logger.debug("deviceVerification:retry:aeraInitializationMode: " + handler.authMode);
        handler.controller.updateAuthPendingFlag(handler.authMode, null);
    }

    @Override
    public void apply(final Object o) {
        onRetryFailed((SdkError) o);
    }

}
