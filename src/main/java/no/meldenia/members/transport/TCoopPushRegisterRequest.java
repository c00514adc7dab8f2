/*
 * Request body that registers a push token for an app id and profile id.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TCoopPushRegisterRequest implements Serializable
{
  public String pushToken;
  public String appId;
  public String profileId;
}
