package com.tortevio.aquarius.utils;

import java.util.Date;

/**
 * Date checks shared by the app's stores and screens.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /** True when the date lies before now. */
    public static boolean dateHasPassed(Date date) {
        return date.before(new Date());
    }
}
