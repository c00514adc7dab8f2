package aera.common;

import app.logging.Logger;
import app.logging.LoggerFactory;

/**
 * Marks of the SDK's flow, written to its log.
 */
public final class Telemetry {
    public static final Logger logger = LoggerFactory.getLogger(Telemetry.class);

    private Telemetry() {
    }

    public static void log(String event) {
        logger.debug("telemetry: " + event);
    }
}
