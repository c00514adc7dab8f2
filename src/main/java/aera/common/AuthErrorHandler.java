/*
 * Routes a verification failure by its error code. Biometric lockout, permanent lockout and an
 * invalidated signing key end the flow through the runnable's resultCallback. Any other error is
 * turned into a signing error and shown in the runnable's web view, so the user stays on screen.
 */
package aera.common;

import core.AttestationException;
import aera.auth.SdkError;
import aera.auth.ErrorCode;

public class AuthErrorHandler implements Callback {

    public final AuthRunnable runnable;

    public AuthErrorHandler(final AuthRunnable runnable) {
        this.runnable = runnable;
    }


    public void onAuthError(final AttestationException exc) {

        SdkError aeraError = exc.getError();
        if (ErrorCode.BIOMETRIC_ERROR_LOCKOUT.equals(aeraError.getCode())
                || ErrorCode.BIOMETRIC_ERROR_LOCKOUT_PERMANENT.equals(aeraError.getCode()) || ErrorCode.SIGNING_ERROR_KEY_PERM_INVALIDATED.equals(aeraError.getCode())) {
            runnable.resultCallback.onFailure(exc);
        } else {
            SdkError controlText = runnable.controller.buildSigningError(runnable.context, aeraError);
            runnable.authWebView.showError(controlText);
        }
    }

    @Override
    public void apply(final Object o) {
        // An argument that is not an AttestationException fails this cast with a
        // ClassCastException.
        onAuthError((AttestationException) o);
    }

}
