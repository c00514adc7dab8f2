package app.logging;

/**
 * Checks of text.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    public static boolean isPresent(String value) {
        return isNotEmpty(value);
    }

    public static boolean hasText(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
