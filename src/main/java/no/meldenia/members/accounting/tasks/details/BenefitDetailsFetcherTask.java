/*
 * Runs one benefit-details fetch off the main thread and reports the outcome through a callback.
 * The constructor builds the AuthPersistor and a fetcher bound to the selected membership before
 * the task starts. doInBackground chooses the yearly or monthly call from wantedPeriod, after
 * reducing `from` with DateFormatter. A caught failure is stored in `exception` and null is
 * returned. onPostExecute then runs on the main thread and checks `exception` before the result,
 * so a stored failure always goes to onError.
 */
package no.meldenia.members.accounting.tasks.details;

import android.content.Context;
import android.os.AsyncTask;

import com.tortevio.aquarius_http.exception.RequestExecutorException;

import java.io.IOException;
import java.text.ParseException;

import no.meldenia.members.accounting.BenefitAccountFetcherContract;
import no.meldenia.members.accounting.details.MembershipBenefitDetails;
import no.meldenia.members.accounting.overview_list.BenefitTotals;
import no.meldenia.members.login.auth.AuthPersistor;
import no.meldenia.members.utils.DateFormatter;

/**
 * Async task responsible for fetching the benefit details of a given benefit total entry
 * @see no.meldenia.members.accounting.details.MembershipBenefitDetails
 */
public class BenefitDetailsFetcherTask extends AsyncTask<Void,Void,MembershipBenefitDetails> {

    private BenefitAccountFetcherContract.BenefitDetailsFetcherCallback callback;
    private volatile AuthPersistor authPersistor;
    /**
     * Written by doInBackground on the worker thread and read by onPostExecute on the main thread;
     * non-null means the fetch failed.
     */
    private volatile Exception exception;
    private BenefitDetailsFetcher fetcher;
    private BenefitTotals.PeriodType wantedPeriod;
    private String from;

    public BenefitDetailsFetcherTask(
            Context context,
            BenefitAccountFetcherContract.BenefitDetailsFetcherCallback callback,
            BenefitTotals.PeriodType wantedPeriod,
            String from,
            String selectedMembershipId
    ){
        this.callback = callback;
        this.wantedPeriod = wantedPeriod;
        authPersistor = new AuthPersistor(context);
        fetcher = new BenefitDetailsFetcher(authPersistor, context, selectedMembershipId);
        this.from = from;
    }

    @Override
    protected MembershipBenefitDetails doInBackground(Void... voids) {
        try {
            // Any period other than YEAR, including MONTH, takes the monthly path. DateFormatter
            // may throw ParseException while reducing `from`, and that exception is caught below
            // like a network failure.
            if (wantedPeriod.equals(BenefitTotals.PeriodType.YEAR)) return fetcher.getYearlyDetails(DateFormatter.getOnlyYear(from));
            else return fetcher.getMonthlyDetails(DateFormatter.getMonth(from));

        } catch (RequestExecutorException | IOException | ParseException e) {
            this.exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(MembershipBenefitDetails benefitDetails) {
        super.onPostExecute(benefitDetails);
        // A stored exception takes priority, so onFetchingComplete is only reached when
        // doInBackground finished without one.
        if (exception != null) callback.onError(exception);
        else callback.onFetchingComplete(benefitDetails);
    }

    @Override
    protected void onCancelled() {
        // Only defers to AsyncTask, so a cancelled task calls neither callback method.
        super.onCancelled();
    }
}
