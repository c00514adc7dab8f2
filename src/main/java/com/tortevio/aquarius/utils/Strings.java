package com.tortevio.aquarius.utils;

/**
 * Null-safe emptiness checks for texts.
 */
public final class Strings {

    private Strings() {
    }

    public static boolean isEmpty(CharSequence text) {
        return StringUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !StringUtils.isEmpty(text);
    }
}
