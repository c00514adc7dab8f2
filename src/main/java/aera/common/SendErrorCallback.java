/*
 * Handles a failed send of the initialization payload.
 */
package aera.common;

import core.AttestationException;
import aera.auth.ErrorCode;
import aera.auth.SdkError;

public class SendErrorCallback implements Callback {

    public final SendTask task;

    public SendErrorCallback(final SendTask task) {
        this.task = task;
    }

    public void onSendError(final Exception exc) {
        // Only a server rejection resets the web view and ends the flow through errorCallback, and
        // this case is not logged. Every other failure, including an AttestationException with any
        // other code, is logged and shown in the web view as a network error.
        if (exc instanceof AttestationException) {
            AttestationException ex = (AttestationException) exc;
            if (ErrorCode.INITIALIZATION_REJECTED_BY_SERVER.equals(ex.getError().getCode())) {
                task.authWebView.reset();
                task.errorCallback.apply(ex);
                return;
            }
        }
        task.controller.logger.error("Sending failed", exc);
        SdkError controlText = task.controller.buildNetworkError(task.context, exc);
        task.authWebView.showError(controlText);
    }

    @Override
    public void apply(final Object o) {
        onSendError((Exception) o);
    }


}
