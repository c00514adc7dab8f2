/*
 * Feature settings carried by TProfile; a new instance has nudge type 0, both booleans false and
 * mobilePayment null.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TFeatures implements Serializable {
    public TPaymentFeature mobilePayment;
    public boolean seamlessTransitionToCoopWeb;
    public int myOffersClickNudgeType;
    public boolean autoBadgeRTE;

    public TFeatures()
    {
        myOffersClickNudgeType=0;
        autoBadgeRTE=false;
    }
}
