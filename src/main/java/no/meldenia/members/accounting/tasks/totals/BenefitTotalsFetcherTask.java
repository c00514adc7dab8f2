/*
 * Runs one totals fetch on a background thread and reports through a callback. The constructor
 * creates the AuthPersistor and a fetcher bound to the membership number. doInBackground picks
 * yearly or monthly totals from wantedPeriod and passes `from` and `to` through unchanged. A
 * caught failure is kept in `exception` and null is returned. onPostExecute, on the main thread,
 * reports the error if one was stored and otherwise the result.
 */
package no.meldenia.members.accounting.tasks.totals;

import android.content.Context;
import android.os.AsyncTask;

import com.tortevio.aquarius_http.exception.RequestExecutorException;

import java.io.IOException;

import no.meldenia.members.accounting.BenefitAccountFetcherContract;
import no.meldenia.members.accounting.overview_list.BenefitTotals;
import no.meldenia.members.login.auth.AuthPersistor;
import no.meldenia.members.login.profile.NoBenefitsTotalsForMembershipException;

/**
 * Async task responsible for fetching the {@link MembershipBenefitTotals}
 */
public class BenefitTotalsFetcherTask extends AsyncTask<Void,Void,MembershipBenefitTotals> {

    private BenefitAccountFetcherContract.BenefitTotalsFetcherCallback callback;
    private volatile AuthPersistor authPersistor;
    /**
     * Set on the worker thread in doInBackground and read on the main thread in onPostExecute;
     * non-null marks a failed fetch.
     */
    private volatile Exception exception;
    private BenefitTotalsFetcher fetcher;
    private BenefitTotals.PeriodType wantedPeriod;
    private String from, to;

    public BenefitTotalsFetcherTask(
            Context context,
            BenefitAccountFetcherContract.BenefitTotalsFetcherCallback callback,
            BenefitTotals.PeriodType wantedPeriod,
            String from, String to,
            String membershipNumber
    ){
        this.callback = callback;
        this.authPersistor = new AuthPersistor(context);
        fetcher = new BenefitTotalsFetcher(authPersistor, context, membershipNumber);
        this.wantedPeriod = wantedPeriod;
        this.from = from;
        this.to = to;
    }

    @Override
    protected MembershipBenefitTotals doInBackground(Void... voids) {
        try {
            // Only YEAR selects the yearly call; any other period, including MONTH, falls through
            // to the monthly one.
            if (wantedPeriod.equals(BenefitTotals.PeriodType.YEAR))
                return fetcher.getYearlyTotals(from, to);
            else
                return fetcher.getMonthlyTotals(from, to);
        } catch (NoBenefitsTotalsForMembershipException | RequestExecutorException | IOException e) {
            // Only NoBenefitsTotalsForMembershipException, RequestExecutorException and IOException are caught and stored
            // for delivery on the main thread.
            this.exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(MembershipBenefitTotals benefitTotals) {
        super.onPostExecute(benefitTotals);
        // onFetchingComplete can receive null without an error. A monthly response that has
        // entries but none for this membership makes the marshaller return null.
        if (exception != null) callback.onError(exception);
        else callback.onFetchingComplete(benefitTotals);
    }
}
