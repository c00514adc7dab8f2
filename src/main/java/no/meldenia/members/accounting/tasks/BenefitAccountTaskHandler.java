/*
 * Creates and runs the background tasks that load benefit data for one membership number: a
 * monthly and a yearly totals task that share one callback, and a details task for a chosen
 * period. Each new start replaces the stored task reference, and cancelTasks stops whichever
 * stored tasks are still running.
 */
package no.meldenia.members.accounting.tasks;

import android.content.Context;
import android.os.AsyncTask;

import no.meldenia.members.accounting.BenefitAccountFetcherContract;
import no.meldenia.members.accounting.overview_list.BenefitTotals;
import no.meldenia.members.accounting.tasks.details.BenefitDetailsFetcherTask;
import no.meldenia.members.accounting.tasks.totals.BenefitTotalsFetcherTask;
import no.meldenia.members.utils.DateFormatter;

public class BenefitAccountTaskHandler {
  private Context context;
  private BenefitTotalsFetcherTask monthTask;
  private BenefitTotalsFetcherTask yearTask;
  private BenefitDetailsFetcherTask detailsTask;
  private String selectMembershipNumber;

  public BenefitAccountTaskHandler(Context context, String selectMembershipNumber) {
    this.context = context;
    this.selectMembershipNumber = selectMembershipNumber;
  }

  public void startFetchingOfTotals(BenefitAccountFetcherContract.BenefitTotalsFetcherCallback callback) {
    // Both totals tasks run on AsyncTask.THREAD_POOL_EXECUTOR, so the monthly and yearly fetches
    // proceed in parallel and may finish in either order.
    startFetchingMonthly(callback);
    startFetchingYearly(callback);
  }

  private void startFetchingMonthly(BenefitAccountFetcherContract.BenefitTotalsFetcherCallback callback) {
    // The monthly range runs from the month DateFormatter gives for the start of the year up to
    // the current month.
    monthTask = new BenefitTotalsFetcherTask(context,
        callback,
        BenefitTotals.PeriodType.MONTH,
        DateFormatter.getMonthInStartOfYear(),
        DateFormatter.getCurrentMonth(),
        selectMembershipNumber);
    monthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  private void startFetchingYearly(BenefitAccountFetcherContract.BenefitTotalsFetcherCallback callback) {
    // The yearly range runs from DateFormatter's lower threshold year up to the current year.
    yearTask = new BenefitTotalsFetcherTask(context,
        callback,
        BenefitTotals.PeriodType.YEAR,
        DateFormatter.getLowerThresholdYear(),
        DateFormatter.getCurrentYearOnly(),
        selectMembershipNumber);
    yearTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  public void startFetchingDetails(BenefitAccountFetcherContract.BenefitDetailsFetcherCallback callback, BenefitTotals.PeriodType period, String periodTime) {
    detailsTask = new BenefitDetailsFetcherTask(context, callback, period, periodTime, selectMembershipNumber);
    // Plain execute() uses AsyncTask's default serial executor, unlike the totals tasks.
    detailsTask.execute();
  }

  public void cancelTasks() {
    // Only tasks in RUNNING state are cancelled, and cancel(true) also interrupts the worker
    // thread; a null field means that task was never started.
    if (monthTask != null && monthTask.getStatus() == AsyncTask.Status.RUNNING) {
      monthTask.cancel(true);
    }
    if (yearTask != null && yearTask.getStatus() == AsyncTask.Status.RUNNING) {
      yearTask.cancel(true);
    }
    if (detailsTask != null && detailsTask.getStatus() == AsyncTask.Status.RUNNING) {
      detailsTask.cancel(true);
    }
  }
}
