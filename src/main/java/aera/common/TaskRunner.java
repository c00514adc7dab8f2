/*
 * Contract for running a typed Runnable with error and completion callbacks.
 */
package aera.common;

import aera.auth.SdkError;

public interface TaskRunner {

    void execute(String type, Runnable runnable, Callback<SdkError> errorCallback, Callback<VerificationResult> completionCallback);
}
