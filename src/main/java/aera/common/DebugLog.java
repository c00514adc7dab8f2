package aera.common;

import app.logging.Logger;
import app.logging.LoggerFactory;

/**
 * Logging facade that is currently a no-op.
 */
public abstract class DebugLog {
    public static Logger log = LoggerFactory.getLogger(DebugLog.class);

    // Debug output is disabled; this call does nothing.
    public static void log(String tag) {
    }
}
