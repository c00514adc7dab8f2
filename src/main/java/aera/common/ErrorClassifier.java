/*
 * Treats server rejection, an incompatible device and a blocked SDK version as final outcomes a
 * retry cannot change; every other code counts as retryable.
 */
package aera.common;

import aera.auth.ErrorCode;

public abstract class ErrorClassifier {
    public static boolean isNonRetryable(ErrorCode code) {
        return switch (code) {
            case INITIALIZATION_REJECTED_BY_SERVER,
                 NOT_COMPATIBLE,
                 SDK_VERSION_BLOCKED -> true;
            default -> false;
        };
    }
}
