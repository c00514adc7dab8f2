package app.logging;

/**
 * The result code of a key check, with the exception that caused it, if any.
 */
public class KeyResult {

    private final Integer value;
    private final Exception error;

    public KeyResult(Integer value) {
        this(value, null);
    }

    public KeyResult(Integer value, Exception error) {
        this.value = value;
        this.error = error;
    }

    public Integer getValue() {
        return value;
    }

    public Exception getError() {
        return error;
    }

    public Exception getException() {
        return error;
    }

    public KeyResult withValue(int value) {
        return new KeyResult(value, error);
    }
}
