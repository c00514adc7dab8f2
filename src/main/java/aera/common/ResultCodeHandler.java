/*
 * Acts on a device verification result code. Code 20 starts a new verification on the thread pool,
 * and every code is then recorded through the controller's pending-flag update. The retry reports
 * back through RetryResultCallback or RetryFailureCallback, and each of these updates the same
 * flag again from the retry's outcome.
 */
package aera.common;

import android.app.Activity;
import android.os.AsyncTask;

import aera.auth.AuthenticationMode;
import core.AuthSettings;

public class ResultCodeHandler implements Callback {

    public final IdentityController controller;
    public final Activity activity;
    public final PolicyRecord policyRecord;
    public final String sessionId;
    public final AuthSettings settings;
    public final AuthenticationMode authMode;

    public ResultCodeHandler(final IdentityController controller,
                             final Activity activity,
                             final PolicyRecord policyRecord,
                             final String sessionId,
                             final AuthSettings settings,
                             final AuthenticationMode authMode) {
        this.controller = controller;
        this.activity = activity;
        this.policyRecord = policyRecord;
        this.sessionId = sessionId;
        this.settings = settings;
        this.authMode = authMode;
    }

    public void onResultCode(final Integer resultCode) {
        controller.logger.debug("deviceVerification:resultCode: " + resultCode);

        // The retry runs asynchronously, so the flag is first updated with 20 itself and later
        // updated again by the retry callbacks. For any other code, such as 7, only the update
        // below runs.
        if (resultCode == 20) { // run device verification again
            controller.logger.debug("deviceVerification:retry");
            // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
            // queuing behind them.
            new DeviceVerifyTask(activity, policyRecord,
                    controller.dataStore, sessionId,
                    null, IdentityController.deviceVerificationHandler,
                    settings, authMode,
                    null,
                    new RetryResultCallback(this), new RetryFailureCallback(this)
            ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        controller.updateAuthPendingFlag(authMode, resultCode);
    }

    @Override
    public void apply(final Object o) {
        onResultCode((Integer) o);
    }
}
