/*
 * Redemption record: a Long date, the channel and the store name.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TRedemption implements Serializable {
  public Long redemptionDate;
  public String redemptionChannel;
  public String storeName;
}
