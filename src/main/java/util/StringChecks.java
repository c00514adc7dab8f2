package util;

/**
 * Checks of several values at once.
 */
public final class StringChecks {

    private StringChecks() {
    }

    /** True when every value is set and, as text, not empty. */
    public static boolean notEmpty(Object[] values) {
        // An empty array passes; a null array throws NullPointerException.
        for (Object value : values) {
            // toString decides emptiness, so any value whose text is "" fails.
            if (value == null || value.toString().isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
