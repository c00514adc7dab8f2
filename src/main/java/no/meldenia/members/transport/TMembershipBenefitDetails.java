/*
 * Benefit details for one membership over a period type, grouped into TBenefitDetail entries.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TMembershipBenefitDetails implements Serializable {
    public TPeriodType periodType;
    public String membershipId;
    public TBenefitDetail[] benefitDetails;
}
