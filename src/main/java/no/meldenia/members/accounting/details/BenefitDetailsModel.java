/*
 * Fetches benefit details for one period through its own BenefitAccountFacade, registering itself
 * as the details callback and passing results or errors on to the presenter. It also works out the
 * toolbar title and the analytics screen name from the period type and the firstOf date string.
 * DateFormatter parses firstOf, and a ParseException goes to the presenter's error path instead of
 * being thrown.
 */
package no.meldenia.members.accounting.details;

import android.content.Context;

import java.text.ParseException;

import no.meldenia.members.R;
import no.meldenia.members.accounting.BenefitAccountFacade;
import no.meldenia.members.accounting.BenefitAccountFetcherContract;
import no.meldenia.members.accounting.overview_list.BenefitTotals;
import no.meldenia.members.utils.DateFormatter;

class BenefitDetailsModel implements BenefitAccountFetcherContract.BenefitDetailsFetcherCallback {

    private BenefitTotals.PeriodType wantedPeriod;
    private BenefitDetailsContract.BenefitDetailPresenter presenter;
    private BenefitAccountFacade benefitAccountFacade;
    private String firstOf;
    private Context context;

    BenefitDetailsModel(Context context, BenefitDetailsContract.BenefitDetailPresenter presenter, BenefitTotals.PeriodType wantedPeriod, String firstOf) {
        this.context = context;
        this.presenter = presenter;
        this.wantedPeriod = wantedPeriod;
        this.firstOf = firstOf;
        initBenefitAccountFacade(context);
    }

    private void initBenefitAccountFacade(Context context) {
        benefitAccountFacade = new BenefitAccountFacade(context);
        // Binding must happen before startBenefitDetailsFetching, because the facade passes the
        // stored callback when the fetch starts.
        benefitAccountFacade.bindBenefitDetailsFetcherCallback(this);
    }

    void startBenefitDetailsFetching() {
        benefitAccountFacade.startFetchingOfDetails(wantedPeriod, firstOf);
    }

    @Override
    public void onFetchingComplete(MembershipBenefitDetails benefitDetails) {
        // Only the line list is passed on; the membership id and period type are dropped.
        presenter.onBenefitDetailsFetched(benefitDetails.getBenefitDetails().getBenefitDetailLines());
    }

    @Override
    public void onError(Exception e) {
        presenter.onError(e);
    }

    /**
     * MONTH gives the full month and year of firstOf, and any other period type uses the yearly
     * title. If parsing fails, the presenter is told and an empty string is returned.
     */
    protected String getTitle() {
        String title = "";

        try {
            if (wantedPeriod.equals(BenefitTotals.PeriodType.MONTH)) {
                title = DateFormatter.getFullMonthAndYear(firstOf);
            } else {
                title = determineYearlyTitle();
            }
        } catch (ParseException e) {
            presenter.onError(e);
        }

        return title;
    }

    /**
     * The current year gets a string resource with the current year filled in; any other year
     * shows only the year from firstOf.
     */
    private String determineYearlyTitle() throws ParseException {
        if (isCurrentYear()) {
            return context.getString(R.string.benefit_details_titlebar_this_year, getCurrentYear());
        } else {
            return DateFormatter.getOnlyYear(firstOf);
        }
    }

    private String getCurrentYear() {
        return DateFormatter.getCurrentYearOnly();
    }

    /**
     * Compares the year part of firstOf with the current year as strings. A parse failure is
     * reported through onError and counts as not the current year.
     */
    private boolean isCurrentYear() {
        boolean isCurrentYearContainedInDate = false;

        try {
            isCurrentYearContainedInDate = DateFormatter.getOnlyYear(firstOf).equals(getCurrentYear());
        } catch (ParseException e) {
            onError(e);
        }
        return isCurrentYearContainedInDate;
    }

    private String determineCorrectYearForUserEvent() {
        if (isCurrentYear()) {
            return "Fordelsregnskap innev\u00e6rende \u00e5r";
        } else {
            return "Fordelsregnskap \u00e5r";
        }
    }

    /**
     * Returns the screen name tracked for analytics. MONTH uses one fixed name, and YEAR uses one
     * of two names depending on whether firstOf falls in the current year. Any other period value
     * gives an empty string.
     */
    String getPeriodOfClickedItem() {
        String periodOfClickedItem = "";
        switch (wantedPeriod) {
            case MONTH:
                periodOfClickedItem = "Fordelsregnskap m\u00e5ned";
                break;
            case YEAR:
                periodOfClickedItem = determineCorrectYearForUserEvent();
                break;
        }
        return periodOfClickedItem;
    }
}
