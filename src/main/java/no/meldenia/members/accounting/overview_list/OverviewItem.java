/*
 * Wraps one BenefitTotals and exposes its period text, label and amounts under the names the
 * overview rows use. It also maps the totals' period type onto its own two-value Period enum.
 */
package no.meldenia.members.accounting.overview_list;

/**
 * What the header and list rows of the overview show for one period's {@link BenefitTotals}.
 */
public class OverviewItem {

    public enum Period {
        YEAR, MONTH
    }

    private final BenefitTotals totals;

    public OverviewItem(BenefitTotals totals) {
        this.totals = totals;
    }

    public String getTimeDimension() {
        return totals.getPeriodString();
    }

    public String getYieldLabel() {
        return totals.getDescription();
    }

    public String getYieldAmount() {
        return totals.getBenefitAmount();
    }

    public String getConsumptionAmount() {
        return totals.getSalesAmount();
    }

    public Period getPeriod() {
        // Only MONTH maps to MONTH; any other value, null included, gives YEAR.
        return totals.getPeriod() == BenefitTotals.PeriodType.MONTH ? Period.MONTH : Period.YEAR;
    }
}
