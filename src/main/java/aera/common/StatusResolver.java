/*
 * Turns the cached device-check code and timestamp from a StateStore into one status. It gives 30
 * when either value is missing and 8 whatever its age. Any other cached code becomes 31 once older
 * than two minutes and otherwise comes back unchanged.
 */
package aera.common;

import app.logging.Logger;
import app.logging.LoggerFactory;

public abstract class StatusResolver {
    public static final Logger logger = LoggerFactory.getLogger(StatusResolver.class);

    public static int resolveStatus(StateStore stateStore) {
        final Object[] cachedValues = stateStore.getCachedValues();

        if (cachedValues[0] == null || cachedValues[1] == null) {
            return 30;
        } else {
            // Code 8 is returned before the age check, so it never goes stale.
            if (8 == (int) cachedValues[0]) {
                return 8;
            }

            final long t = System.currentTimeMillis();
            // Cached status is stale after two minutes
            if (t - (long) cachedValues[1] > 120000L) {
                logger.debug("T: " + t + ", saved: " + cachedValues[1] + ", diff" + (t - (long) cachedValues[1]) + ", code: " + (int) cachedValues[0]);
                return 31;
            }

            return (int) cachedValues[0];
        }
    }

    public static boolean isStatusInvalid(StateStore stateStore) {
        final int status = resolveStatus(stateStore);
        // Only 21 to 29 count as valid. Example: a cached 25 from one minute ago gives false,
        // while 20, a missing entry (30) or a stale one (31) gives true.
        return status <= 20 || status >= 30;
    }
}
