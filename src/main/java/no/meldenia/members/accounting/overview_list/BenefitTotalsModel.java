/*
 * Starts fetching monthly and yearly totals as soon as it is constructed, collects the two results
 * as they arrive through the fetcher callback, and hands them to the presenter once both have come
 * in. Errors and null results go to the presenter's onError, and onDetach cancels outstanding
 * fetches.
 */
package no.meldenia.members.accounting.overview_list;

import android.content.Context;

import java.util.List;

import no.meldenia.members.accounting.BenefitAccountFacade;
import no.meldenia.members.accounting.BenefitAccountFetcherContract;
import no.meldenia.members.accounting.tasks.totals.MembershipBenefitTotals;
import no.meldenia.members.login.profile.NoBenefitsTotalsForMembershipException;

public class BenefitTotalsModel implements BenefitAccountFetcherContract.BenefitTotalsFetcherCallback {
  private BenefitAccountFacade benefitAccountFacade;
  private Context context;
  private BenefitAccountContract.BenefitAccountPresenter presenter;
  private boolean monthsFetched = false;
  private boolean yearsFetched = false;
  private BenefitTotals overviewTotal;
  private List<BenefitTotals> monthlyList;
  private List<BenefitTotals> yearlyList;

  public BenefitTotalsModel(Context context, BenefitAccountContract.BenefitAccountPresenter presenter) {
    this.context = context;
    this.presenter = presenter;
    initBenefitAccountFacade();
  }

  private void initBenefitAccountFacade() {
    benefitAccountFacade = new BenefitAccountFacade(context);
    // Binding comes before startFetchingOfTotals so this model is registered as the callback
    // before either fetch begins.
    benefitAccountFacade.bindBenefitTotalsFetcherCallback(this);
    benefitAccountFacade.startFetchingOfTotals();
  }

  private void cancelTasks() {
    benefitAccountFacade.cancelTasks();
  }

  @Override
  public synchronized void onFetchingComplete(MembershipBenefitTotals membershipTotals) {
    if (membershipTotals != null) {
      if (membershipTotals.getPeriod().equals(BenefitTotals.PeriodType.MONTH)) {
        monthsFetched = true;
        setMonthlyList(membershipTotals.getBenefitTotalsList());
      } else {
        yearsFetched = true;
        setYearlyList(membershipTotals.getBenefitTotalsList());
        setOverviewTotal(membershipTotals.getOverviewTotal());
      }
      if (monthsFetched && yearsFetched) {
        presenter.onBothPeriodsFetched(overviewTotal, monthlyList, yearlyList);
      }
    } else {
      onError(new NoBenefitsTotalsForMembershipException());
    }
  }

  @Override
  public void onError(Exception cause) {
    presenter.onError(cause);
  }

  public void onDetach() {
    cancelTasks();
  }

  private void setMonthlyList(List<BenefitTotals> monthlyList) {
    this.monthlyList = monthlyList;
  }

  private void setYearlyList(List<BenefitTotals> yearlyList) {
    this.yearlyList = yearlyList;
  }

  private void setOverviewTotal(BenefitTotals benefitTotals) {
    this.overviewTotal = benefitTotals;
  }
}
