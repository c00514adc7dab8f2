package aera.common;

import aera.attestation.AttestationException;
import aera.auth.AeraError;
import aera.auth.ErrorCode;

/**
 * Reports keygen failures through the task's error callback, always as an AttestationException.
 */
public class KeygenErrorCallback implements Callback {
    public final KeygenTask task;

    public KeygenErrorCallback(final KeygenTask task) {
        this.task = task;
    }

    public void onKeygenError(final Exception exc) {
        IdentityController.logOf(task.controller).c("Keygen failed", exc);
        // Attestation errors are passed on unchanged to keep their error code; others are wrapped
        // as keygen errors.
        if (exc instanceof AttestationException) {
            task.errorCallback.apply((AttestationException) exc);
            return;
        }

        AeraError error = new AeraError(ErrorCode.KEYGEN_ERROR, exc.getMessage());
        task.errorCallback.apply(new AttestationException(error, exc));
    }

    @Override
    public void apply(final Object o) {
        onKeygenError((Exception) o);
    }
}
