/*
 * Turns the transport totals into domain objects tagged with the requested period, then returns
 * the one for the selected membership. Each transport total becomes a BenefitTotals with amounts
 * turned into "… kr" strings and a period string parsed from firstOf. For yearly memberships with
 * entries, the current-year entry is moved out of the list into the overview total. Selection
 * differs by period: YEAR throws NoBenefitsTotalsForMembershipException when no membership
 * matches. MONTH returns fresh empty totals when the response has no memberships, and otherwise
 * returns the match or null.
 */
package no.meldenia.members.accounting.tasks.totals;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import no.meldenia.members.accounting.overview_list.BenefitTotals;
import no.meldenia.members.login.profile.NoBenefitsTotalsForMembershipException;
import no.meldenia.members.transport.TBenefitTotal;
import no.meldenia.members.transport.TMembershipBenefitTotals;
import no.meldenia.members.utils.AmountFormatter;
import no.meldenia.members.utils.DateFormatter;

/**
 *  Prepares a list of incoming {@link TMembershipBenefitTotals} depending on {@link no.meldenia.members.accounting.overview_list.BenefitTotals.PeriodType}
 *  Marshals it into {@link MembershipBenefitTotals} for the selected membership.
 */
class BenefitTotalsResponseMarshaller {

    public static MembershipBenefitTotals toDomain(TMembershipBenefitTotals[] benefitTotalsList, String membershipId, BenefitTotals.PeriodType wantedPeriod) throws NoBenefitsTotalsForMembershipException
    {
        return getBenefitTotalsForSelectedMembership(toDomain(benefitTotalsList, wantedPeriod), membershipId, wantedPeriod);
    }

    private static MembershipBenefitTotals getBenefitTotalsForSelectedMembership(List<MembershipBenefitTotals> totals, String selectedMembershipId, BenefitTotals.PeriodType wantedPeriod)
            throws NoBenefitsTotalsForMembershipException
    {
        if (wantedPeriod == BenefitTotals.PeriodType.YEAR && totals == null)
            throw new NoBenefitsTotalsForMembershipException();

        MembershipBenefitTotals membershipBenefitTotals = null;

        // Scans every entry, so when the id appears more than once the last match is kept.
        for (MembershipBenefitTotals benefitTotals : totals) {
            if (selectedMembershipId.equals(benefitTotals.getMembershipId()))
                membershipBenefitTotals = benefitTotals;
        }

        // Cases, traced: YEAR with no match throws. MONTH with an empty list returns
        // createEmptyTotalsForMonth(). MONTH with entries ["A"] and selected "B" returns null. Any
        // match is returned as found.
        if (membershipBenefitTotals == null && wantedPeriod == BenefitTotals.PeriodType.YEAR)
            throw new NoBenefitsTotalsForMembershipException();
        else if (wantedPeriod == BenefitTotals.PeriodType.MONTH && totals.size() == 0)
            return createEmptyTotalsForMonth();
        else
            return membershipBenefitTotals;

    }

    /**
     * The empty result has neither a membership id nor an overview total, only the MONTH period
     * and an empty list.
     */
    private static MembershipBenefitTotals createEmptyTotalsForMonth(){
        MembershipBenefitTotals emptyTotal = new MembershipBenefitTotals();
        emptyTotal.setPeriod(BenefitTotals.PeriodType.MONTH);
        emptyTotal.setBenefitTotalsList(new ArrayList<BenefitTotals>());
        return emptyTotal;
    }

    /**
     * A null transport array gives an empty list. That ends as empty totals for MONTH and as the
     * exception for YEAR.
     */
    private static List<MembershipBenefitTotals> toDomain(TMembershipBenefitTotals[] transportCollection, BenefitTotals.PeriodType wantedPeriod){
        List<MembershipBenefitTotals> collection = new ArrayList<>();
        if (transportCollection == null)
            return collection;
        for (TMembershipBenefitTotals transportTotals : transportCollection) {
            collection.add(toDomain(transportTotals, wantedPeriod));
        }
        return collection;
    }

    private static MembershipBenefitTotals toDomain(TMembershipBenefitTotals transportTotals, BenefitTotals.PeriodType wantedPeriod){
        MembershipBenefitTotals totals = new MembershipBenefitTotals();
        totals.setMembershipId(transportTotals.membershipId);
        // The period comes from the request, not from the response, so every entry follows the
        // endpoint that was called.
        totals.setPeriod(wantedPeriod);
        totals.setBenefitTotalsList(
                toDomain(
                        totals.getPeriod(),
                        transportTotals.benefitTotals
                )
        );
        // Only yearly totals with at least one entry get an overview. When no entry matches the
        // current year, overviewTotal stays null and the list is left unchanged.
        if (totals.getPeriod().equals(BenefitTotals.PeriodType.YEAR) && totals.getBenefitTotalsList().size() > 0 )
            totals.setOverviewTotal(createOverviewTotalForCurrentYear(totals.getBenefitTotalsList()));

        return totals;
    }

    private static List<BenefitTotals> toDomain(BenefitTotals.PeriodType wantedPeriod, TBenefitTotal[] transportCollection){
        List<BenefitTotals> collection = new ArrayList<>();
        for (TBenefitTotal transportTotals : transportCollection)
            collection.add(toDomain(wantedPeriod, transportTotals));

        return collection;
    }

    /**
     * Finds the {@link BenefitTotals} whose period string matches the current year.
     * If one is found, it is removed from the input collection, so the input collection is modified.
     * @param totals all totals for selected membership account
     * @return the {@link BenefitTotals} for current year, or null if there is none.
     */
    private static BenefitTotals createOverviewTotalForCurrentYear(List<BenefitTotals> totals) {
        // The match is on the formatted period string, so entries whose firstOf failed to parse
        // carry null and never match.
        String currentYearString = DateFormatter.getCurrentYearOnly();
        BenefitTotals overviewTotal = null;
        // Only one entry is removed below, so a second entry with the current year stays in the
        // list.
        for (BenefitTotals total : totals) {
            if (currentYearString.equals(total.getPeriodString()))
                overviewTotal = total;
        }

        // Example: for periods ["2019", "2018"] in the current year "2019", "2019" becomes the
        // overview and the list becomes ["2018"].
        if (overviewTotal != null)
            totals.remove(overviewTotal);

        return overviewTotal;
    }

    private static BenefitTotals toDomain(BenefitTotals.PeriodType wantedPeriod, TBenefitTotal transportBenefitTotals) {
        BenefitTotals benefitTotals = new BenefitTotals();
        benefitTotals.setFirstOf(transportBenefitTotals.firstOf);
        // Amounts are kept only as display strings: the AmountFormatter output with " kr"
        // appended.
        benefitTotals.setBenefitAmount(AmountFormatter.formatDouble(transportBenefitTotals.benefitAmount.doubleValue()) +" kr");
        benefitTotals.setSalesAmount(AmountFormatter.formatDouble(transportBenefitTotals.salesAmount.doubleValue()) + " kr");
        benefitTotals.setDescription(transportBenefitTotals.description);
        // MONTH stays MONTH; any other requested period is stored as YEAR.
        benefitTotals.setPeriod(
                wantedPeriod.equals(BenefitTotals.PeriodType.MONTH) ? BenefitTotals.PeriodType.MONTH : BenefitTotals.PeriodType.YEAR
        );
        benefitTotals.setPeriodString(
                createPeriodString(wantedPeriod, transportBenefitTotals.firstOf)
        );

        return benefitTotals;
    }

    /**
     * A firstOf that fails to parse yields a null period string instead of failing the whole
     * response.
     */
    private static String createPeriodString(BenefitTotals.PeriodType wantedPeriod, String firstOf){
        try {
            return wantedPeriod.equals(BenefitTotals.PeriodType.YEAR)
                    ? DateFormatter.getOnlyYear(firstOf)
                    : DateFormatter.getOnlyMonth(firstOf);
        } catch (ParseException e) {
            return null;
        }
    }
}
