/*
 * Holds fixed transport name and version strings: a minimum, a maximum and the current version.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TTransportVersion implements Serializable {
    public static final String TRANSPORT_NAME                    = "Coop";
    public static final String MINIMUM_VERSION                   = "0.0";
    public static final String MAXIMUM_VERSION                   = "999.0";
    public static final String CURRENT_VERSION                   = "1.1.0";

}
