/*
 * Holds the totals of one membership: the period they were requested for, the list of per-period
 * BenefitTotals, an optional overview total and the membership id. Every setter except
 * setMembershipId is package-private, so only code in the totals package can fill in the period,
 * list and overview.
 */
package no.meldenia.members.accounting.tasks.totals;

import java.util.List;

import no.meldenia.members.accounting.overview_list.BenefitTotals;

/**
 * Data structure for holding {@link BenefitTotals} for a specific membership number
 */
public class MembershipBenefitTotals {
    private BenefitTotals.PeriodType period;
    private List<BenefitTotals> benefitTotalsList;
    /**
     * Null for monthly totals and for the empty monthly result. Also null for yearly totals
     * without an entry for the current year; when set, that entry is no longer in
     * benefitTotalsList.
     */
    private BenefitTotals overviewTotal;
    private String membershipId;

    public BenefitTotals.PeriodType getPeriod() {
        return period;
    }

    void setPeriod(BenefitTotals.PeriodType period) {
        this.period = period;
    }

    public List<BenefitTotals> getBenefitTotalsList() {
        return benefitTotalsList;
    }
    void setBenefitTotalsList(List<BenefitTotals> benefitTotalsList) {
        this.benefitTotalsList = benefitTotalsList;
    }

    public BenefitTotals getOverviewTotal() {
        return overviewTotal;
    }

    void setOverviewTotal(BenefitTotals overviewTotal) {
        this.overviewTotal = overviewTotal;
    }

    public void setMembershipId(String membershipId){
        this.membershipId = membershipId;
    }

    public String getMembershipId(){
        return this.membershipId;
    }
}
