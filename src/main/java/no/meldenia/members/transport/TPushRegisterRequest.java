/*
 * Serializable payload pairing a push token with the profile id and app id to register.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TPushRegisterRequest implements Serializable {
    public String pushToken;
    public String profileId;
    public String appId;
}
