/*
 * Logs a key generation failure and forwards it to the task's errorCallback.
 */
package aera.common;

import core.AttestationException;
import aera.auth.SdkError;
import aera.auth.ErrorCode;

public class KeygenErrorCallback implements Callback {
    public final KeygenTask task;

    public KeygenErrorCallback(final KeygenTask task) {
        this.task = task;
    }

    public void onKeygenError(final Exception exc) {
        task.controller.logger.error("Keygen failed", exc);
        // An AttestationException already carries an SdkError, so it is passed on unchanged. Any
        // other exception is wrapped as KEYGEN_ERROR using its message, and the original is kept
        // as the cause.
        if (exc instanceof AttestationException) {
            task.errorCallback.apply((AttestationException) exc);
            return;
        }

        SdkError error = new SdkError(ErrorCode.KEYGEN_ERROR, exc.getMessage());
        task.errorCallback.apply(new AttestationException(error, exc));
    }

    @Override
    public void apply(final Object o) {
        onKeygenError((Exception) o);
    }
}
