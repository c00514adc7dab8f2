/*
 * Benefit totals for one membership over a month or year period, as TBenefitTotal entries.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TMembershipBenefitTotals implements Serializable {
    public TPeriodType periodType;
    public String membershipId;
    public TBenefitTotal[] benefitTotals;
}
