package app.logging;

/**
 * Minimal logging interface with debug, info and error levels, each optionally taking a throwable.
 */
public interface Logger {
	
	void debug(String msg);
	
	void debug(String msg, Throwable e);
	
	void info(String msg);

	void info(String msg, Throwable e);

	void error(String msg);

	void error(String msg, Throwable e);

}
