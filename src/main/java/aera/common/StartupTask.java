/*
 * Checks at startup whether initialization is done and reports the outcome as a code through
 * callback. Code 0 means not initialized and runs a device check, whose result goes through
 * handleResult to the controller. Any other code is logged and error-reported, then passed on only
 * if it counts as a real error; otherwise 0 is passed.
 */
package aera.common;

import app.logging.KeyResult;

import android.app.Activity;

public class StartupTask implements Runnable {

    public final IdentityController controller;
    public final Callback callback;
    public final int sleepTime;
    public final Activity activity;

    public StartupTask(final IdentityController controller,
                       final Callback callback,
                       final int sleepTime,
                       final Activity activity) {
        this.controller = controller;
        this.callback = callback;
        this.sleepTime = sleepTime;
        this.activity = activity;
    }

    @Override
    public void run() {
        KeyResult keyResult = controller.checkInitStatus();
        Integer resultCode = keyResult.getValue();
        if (resultCode == 0) { // not initialized
            controller.runDeviceCheck(null, IdentityController.deviceVerificationHandler != null, (result) -> handleResult(callback, (Integer) result));
            return;
        }
        // multiples of 101 and 103 are reported
        boolean reportThisError = resultCode % 101 == 0 || resultCode % 103 == 0;
        // also report an invalidated key
        reportThisError = reportThisError || controller.isKeyPermInvalidated(keyResult);
        // Codes of 1000 and above are real errors too. For example, 202 is real as a multiple of
        // 101 and 1002 as a code over 1000, while 5 is not real and ends as callback.apply(0).
        reportThisError = reportThisError || (resultCode >= 1000);
        // Code 1002 skips the log and the error report but still reaches callback as a real code.
        // Every other code, real or not, is reported, with "real:" marking the real ones.
        if (resultCode != 1002) {
            String errorMessage = "appStarted:isInit:sleep" + sleepTime + ":result:";
            if (reportThisError) {
                errorMessage += "real:";
            }
            errorMessage += resultCode;
            controller.logger.debug(errorMessage);
            ErrorReporter.sendErrorReportWithCode(activity,
                    controller.getSessionIdOrDefault(),
                    controller.getSdkId(), errorMessage, keyResult.getException());
        }
        if (reportThisError) {
            callback.apply(resultCode);
            return;
        }
        callback.apply(0);
    }

    /**
     * Forwards the init result to {@link IdentityController#handleVerificationResult}.
     *
     * @param in       callback for the result.
     * @param initCode the initialization result code.
     */
    public final void handleResult(final Callback in, final Integer initCode) {
        controller.handleVerificationResult(initCode, in);
    }
}
