/*
 * Defines the two sides of the benefit account overview screen: a view that handles clicks, errors
 * and progress, and a presenter that is bound to a view, receives fetched totals or an error,
 * fills a recycler view and is detached.
 */
package no.meldenia.members.accounting.overview_list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.List;

public interface BenefitAccountContract {
  interface BenefitAccountView {

    void onEntityClicked(BenefitTotals entity);

    void onShowErrorMessage(String messageToDisplay);

    void onDismissProgressDialog();

    Context getContext();

    void onShowOtherGuiMembers();

    void onError(String errorMessage);
  }

  interface BenefitAccountPresenter {
    void onBind(BenefitAccountView view);

    void onError(Exception exception);

    void onBothPeriodsFetched(BenefitTotals totalBalanceEntity, List<BenefitTotals> monthlyList, List<BenefitTotals> yearlyList);

    void initRecyclerView(RecyclerView recyclerView, RecyclerView.LayoutManager linearLayoutManager);

    void onDetach();
  }
}
