/*
 * Sends messages to the Android system log under a fixed tag at debug, info or error level, with a
 * description of the calling thread from ThreadInfo put before each message. Every method logs
 * only when DISABLED is false and LogSwitches.LOGGING_ENABLED is true, so both switches must allow
 * logging.
 */
package app.logging;

import config.LogSwitches;

import android.util.Log;

public class AndroidLogger implements Logger {
	
	// When true, every log call is skipped.
	public static final boolean DISABLED = LogSwitches.LOGGING_DISABLED;
	
	/**
	 * Tag passed with every Log call, set once by the constructor.
	 */
	public final String tag;
	
	public AndroidLogger(String tag) {
		this.tag = tag;
	}

	@Override
	public void debug(String msg) {
		if (!DISABLED && LogSwitches.LOGGING_ENABLED) {
			Log.d(tag, ThreadInfo.describeCurrentThread() + msg);
	    }
	}

	@Override
	public void info(String msg, Throwable e) {
		if (!DISABLED && LogSwitches.LOGGING_ENABLED) {
			Log.i(tag, ThreadInfo.describeCurrentThread() + msg, e);
	    }
	}

	@Override
	public void debug(String msg, Throwable e) {
		if (!DISABLED && LogSwitches.LOGGING_ENABLED) {
			Log.d(tag, ThreadInfo.describeCurrentThread() + msg, e);
	    }
	}

	@Override
	public void info(String msg) {
		if (!DISABLED && LogSwitches.LOGGING_ENABLED) {
			Log.i(tag, ThreadInfo.describeCurrentThread() + msg);
	    }
	}

	@Override
	public void error(String msg) {
		if (!DISABLED && LogSwitches.LOGGING_ENABLED) {
			Log.e(tag, ThreadInfo.describeCurrentThread() + msg);
	    }
	}

	@Override
	public void error(String msg, Throwable e) {
		if (!DISABLED && LogSwitches.LOGGING_ENABLED) {
			Log.e(tag, ThreadInfo.describeCurrentThread() + msg, e);
	    }
	}
}
