package config;

/**
 * The switches of the SDK's logging: logs are written when LOGGING_ENABLED is true and
 * LOGGING_DISABLED false.
 */
public final class LogSwitches {

    public static final boolean LOGGING_DISABLED = false;
    public static final boolean LOGGING_ENABLED = true;

    private LogSwitches() {
    }
}
