package com.tortevio.aquarius.utils;

/**
 * String checks shared by the app's views and stores.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** True for null and for the empty string. */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** True for a text with at least one character. */
    public static boolean notEmpty(CharSequence text) {
        return !isEmpty(text);
    }
}
