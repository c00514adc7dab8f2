/*
 * Serializable result of a details fetch: the membership id, the period type, and a BenefitDetail
 * that holds the lines.
 */
package no.meldenia.members.accounting.details;

import java.io.Serializable;

import no.meldenia.members.accounting.overview_list.BenefitTotals;

public class MembershipBenefitDetails implements Serializable {
    private String membershipId;
    private BenefitTotals.PeriodType periodType;
    private BenefitDetail benefitDetails;

    public MembershipBenefitDetails() {
        // Starting with an empty BenefitDetail means getBenefitDetails returns an object, not
        // null, until setBenefitDetail replaces it.
        benefitDetails = new BenefitDetail();
    }

    public String getMembershipId() {
        return membershipId;
    }

    public void setMembershipId(String membershipId) {
        this.membershipId = membershipId;
    }

    public void setPeriodType(BenefitTotals.PeriodType periodType) {
        this.periodType = periodType;
    }

    public BenefitDetail getBenefitDetails() {
        return benefitDetails;
    }

    public void setBenefitDetail(BenefitDetail benefitDetails) {
        this.benefitDetails = benefitDetails;
    }
}
