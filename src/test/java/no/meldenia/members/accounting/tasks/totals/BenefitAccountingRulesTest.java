/*
 * Calls BenefitTotalsResponseMarshaller and BenefitDetailsProvider directly, with hand-built
 * transport objects and detail lines, without Robolectric or a server. total() builds one yearly
 * TBenefitTotal starting on the first of January, whose sales amount is a hundred times its
 * benefit.
 */
package no.meldenia.members.accounting.tasks.totals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.time.Year;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.meldenia.members.accounting.details.BenefitDetailLine;
import no.meldenia.members.accounting.details.BenefitDetailsProvider;
import no.meldenia.members.accounting.overview_list.BenefitTotals;
import no.meldenia.members.login.profile.NoBenefitsTotalsForMembershipException;
import no.meldenia.members.transport.TBenefitTotal;
import no.meldenia.members.transport.TMembershipBenefitTotals;

import org.junit.Test;

/**
 * The rules under the benefit screens that the server stand-in does not reach: the current year's
 * total taken out of a yearly list in any order, and the bar placement of detail lines.
 */
public class BenefitAccountingRulesTest {

    private static TBenefitTotal total(int year, double benefit) {
        TBenefitTotal total = new TBenefitTotal();
        total.firstOf = year + "-01-01";
        total.benefitAmount = benefit;
        total.salesAmount = benefit * 100;
        return total;
    }

    @Test
    public void currentYearIsTakenOutAsOverviewTotalWhereverItStands() throws Exception {
        int now = Year.now().getValue();
        TMembershipBenefitTotals membership = new TMembershipBenefitTotals();
        membership.membershipId = "7080001234560";
        membership.benefitTotals = new TBenefitTotal[] {total(now - 2, 1), total(now - 1, 2), total(now, 3)};

        MembershipBenefitTotals totals = BenefitTotalsResponseMarshaller.toDomain(
                new TMembershipBenefitTotals[] {membership}, "7080001234560", BenefitTotals.PeriodType.YEAR);

        assertEquals(String.valueOf(now), totals.getOverviewTotal().getPeriodString());
        List<String> rest = new ArrayList<>();
        for (BenefitTotals year : totals.getBenefitTotalsList()) {
            rest.add(year.getPeriodString());
        }
        assertEquals(Arrays.asList(String.valueOf(now - 2), String.valueOf(now - 1)), rest);
    }

    @Test
    public void aReplyWithoutTotalsGivesAnEmptyMonthAndNoYear() throws Exception {
        // A null reply is handled per period type: MONTH gives totals with an empty list, while
        // YEAR gives no totals at all but throws.
        MembershipBenefitTotals month = BenefitTotalsResponseMarshaller.toDomain(null, "7080001234560", BenefitTotals.PeriodType.MONTH);

        assertEquals(0, month.getBenefitTotalsList().size());
        assertThrows(NoBenefitsTotalsForMembershipException.class,
                () -> BenefitTotalsResponseMarshaller.toDomain(null, "7080001234560", BenefitTotals.PeriodType.YEAR));
    }

    private static BenefitDetailLine line(double amount) {
        BenefitDetailLine line = new BenefitDetailLine();
        line.setBenefitAmount(amount);
        return line;
    }

    @Test
    public void detailBarsScaleAgainstTheLargestAmount() {
        // The largest amount is 20, so an amount of 5 gets a bias of 5 / 20 = 0.25; the tolerance
        // absorbs float rounding.
        assertEquals(0.25f, new BenefitDetailsProvider(Arrays.asList(line(5), line(20))).getHorizontalBias(5), 0.0001f);
    }
}
