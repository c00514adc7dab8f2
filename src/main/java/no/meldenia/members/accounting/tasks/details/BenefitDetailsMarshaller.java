/*
 * Converts the details response into domain objects and then keeps only the selected membership.
 * Conversion is nested: each transport membership becomes a MembershipBenefitDetails. Its single
 * BenefitDetail is built from the first transport detail, and that detail's lines are mapped one
 * by one into BenefitDetailLine objects. Selection happens only after the whole array is
 * converted.
 */
package no.meldenia.members.accounting.tasks.details;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import no.meldenia.members.accounting.details.BenefitDetail;
import no.meldenia.members.accounting.details.BenefitDetailLine;
import no.meldenia.members.accounting.details.MembershipBenefitDetails;
import no.meldenia.members.accounting.overview_list.BenefitTotals;
import no.meldenia.members.transport.TBenefitDetail;
import no.meldenia.members.transport.TBenefitDetailLine;
import no.meldenia.members.transport.TMembershipBenefitDetails;
import no.meldenia.members.transport.TPeriodType;

/**
 *  Marshals incoming {@link TMembershipBenefitDetails} into {@link MembershipBenefitDetails}
 *  and picks the details of the selected membership.
 */
class BenefitDetailsMarshaller {

    public static MembershipBenefitDetails toDomain(TMembershipBenefitDetails[] transportDetails, String selectedMembershipId) throws NoSuchElementException
    {
        return getBenefitDetailsForSelectedMembership(toDomain(transportDetails), selectedMembershipId);
    }

    /**
     * Scans the whole list, so when several entries share the id the last one wins. When none
     * matches, a fresh empty MembershipBenefitDetails is returned instead of null. Example: ids
     * ["A", "B", "A"] with "A" selected return the third entry.
     */
    private static MembershipBenefitDetails getBenefitDetailsForSelectedMembership(List<MembershipBenefitDetails> detailsList, String selectedMembershipId)
    {
        MembershipBenefitDetails selectedMembershipDetails = new MembershipBenefitDetails();
        for (MembershipBenefitDetails membershipBenefitDetails : detailsList)
            if (selectedMembershipId.equals(membershipBenefitDetails.getMembershipId()))
                selectedMembershipDetails = membershipBenefitDetails;

        return selectedMembershipDetails;
    }

    /**
     * Keeps the order of the transport array, one domain entry per element.
     */
    public static List<MembershipBenefitDetails> toDomain(TMembershipBenefitDetails[] transportDetailsList){
        List<MembershipBenefitDetails> details = new ArrayList<>();
        for (TMembershipBenefitDetails transportDetails : transportDetailsList)
            details.add(toDomain(transportDetails));
        return details;
    }

    private static MembershipBenefitDetails toDomain(TMembershipBenefitDetails transportDetails){
        MembershipBenefitDetails domainDetails = new MembershipBenefitDetails();

        domainDetails.setMembershipId(transportDetails.membershipId);
        // Only TPeriodType.YEAR maps to YEAR; every other value becomes MONTH.
        domainDetails.setPeriodType(
                transportDetails
                        .periodType
                        .equals(TPeriodType.YEAR)
                        ? BenefitTotals.PeriodType.YEAR
                        : BenefitTotals.PeriodType.MONTH
        );
        domainDetails.setBenefitDetail(
                toDomain(transportDetails.benefitDetails)
        );
        return domainDetails;
    }

    /**
     * Only the first transport detail is used and any further elements are ignored. An empty array
     * yields a BenefitDetail with no description and no lines set.
     */
    private static BenefitDetail toDomain(TBenefitDetail[] transportDetail){
        BenefitDetail domainDetail = new BenefitDetail();
        if (transportDetail.length > 0){
            domainDetail.setDescription(transportDetail[0].firstOf);
            domainDetail.setBenefitDetailLines(
                    toDomain(transportDetail[0].benefitDetailLines)
            );
        }
        return domainDetail;
    }

    private static List<BenefitDetailLine> toDomain(TBenefitDetailLine[] transportDetailLines){
        List<BenefitDetailLine> detailLines = new ArrayList<>();
        for (TBenefitDetailLine transportDetailLine : transportDetailLines)
            detailLines.add(toDomain(transportDetailLine));
        return detailLines;
    }

    private static BenefitDetailLine toDomain(TBenefitDetailLine transportDetailLine){
        BenefitDetailLine domainDetailLine = new BenefitDetailLine();
        domainDetailLine.setDescription(transportDetailLine.description);
        // The transport amount is stored as a double via doubleValue().
        domainDetailLine.setBenefitAmount(transportDetailLine.benefitAmount.doubleValue());
        return domainDetailLine;
    }
}
