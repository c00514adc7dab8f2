/*
 * Serializable payload naming the profile id and app id to unregister from push.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TPushUnregisterRequest implements Serializable {
    public String profileId;
    public String appId;
}
