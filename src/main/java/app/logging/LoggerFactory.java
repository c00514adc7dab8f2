/*
 * Creates loggers, each an AndroidLogger, tagged with a class's full name or with a given string.
 */
package app.logging;

public abstract class LoggerFactory {
	
    public static Logger getLogger(Class clazz) {
    	return createLogger(clazz.getName());
    }
    
    public static Logger createLogger(String tag) {
    	return new AndroidLogger(tag);
    }

}
