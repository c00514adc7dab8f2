/*
 * Request body that removes a push registration, naming only the app id and profile id, with no
 * token.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TCoopPushUnregisterRequest implements Serializable
{
  public String appId;
  public String profileId;
}
