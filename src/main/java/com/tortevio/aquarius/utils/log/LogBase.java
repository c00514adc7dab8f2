package com.tortevio.aquarius.utils.log;

import android.util.Log;

/**
 * Logs to the device log under the tag that the subclass gives.
 */
public abstract class LogBase {

    public abstract String getLogTag();

    public void d(String message) {
        Log.d(getLogTag(), message);
    }

    public void e(String message, Throwable throwable) {
        Log.e(getLogTag(), message, throwable);
    }
}
