/*
 * Holds the push message types as String constants; most values match their constant names.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TPushMessageType implements Serializable{
    public static final String NEW = "NEW";
    public static final String PROMO = "PROMO";
    public static final String REDEEMED = "REDEEMED";
    /**
     * Unlike the rest, these two values differ from their constant names, so compare against the
     * constants, not the names.
     */
    public static final String PAYMENT_APPROVAL_INQUIRY = "PAI";
    public static final String PAYMENT_RESULT_READY = "PRR";
    public static final String MY_OFFERS_UPDATED = "MY_OFFERS_UPDATED";
  
}
