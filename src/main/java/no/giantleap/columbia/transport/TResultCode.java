package no.giantleap.columbia.transport;

/**
 * These are result codes for remote calls.
 */
public enum TResultCode {

    /**
     * The result code if the operation was a success.
     */
    SUCCESS,
    /**
     * Separate from PERMANENT_ERROR so callers can tell a failure that may succeed on retry.
     */
    TEMPORARY_ERROR,
    PERMANENT_ERROR
}
