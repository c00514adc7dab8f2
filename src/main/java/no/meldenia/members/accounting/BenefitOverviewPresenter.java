/*
 * Drives the benefit overview screen: it builds the error handler, usage tracking and a
 * BenefitTotalsModel that reports back to this object, and it fills a RecyclerView adapter once
 * totals for both periods arrive. Clicks on list entries come back through onEntityClicked and are
 * passed to the view. Errors are sorted into three kinds: those the error handler acts on itself,
 * missing-benefit messages, and generic failures shown with a title.
 */
package no.meldenia.members.accounting;

import android.support.v7.widget.RecyclerView;

import java.util.List;

import no.meldenia.members.R;
import no.meldenia.members.accounting.overview_list.BenefitAccountContract;
import no.meldenia.members.accounting.overview_list.BenefitTotals;
import no.meldenia.members.accounting.overview_list.BenefitTotalsAdapter;
import no.meldenia.members.accounting.overview_list.BenefitTotalsModel;
import no.meldenia.members.accounting.overview_list.OnBenefitTotalsClickListener;
import no.meldenia.members.analytics.UsageTrackerFacade;
import no.meldenia.members.login.profile.NoBenefitDetailsForMembershipException;
import no.meldenia.members.login.profile.NoBenefitsTotalsForMembershipException;
import no.meldenia.members.utils.CoopErrorHandler;

public class BenefitOverviewPresenter implements BenefitAccountContract.BenefitAccountPresenter, OnBenefitTotalsClickListener {

    private UsageTrackerFacade usageTrackerFacade;
    private BenefitTotalsModel model;
    private BenefitAccountContract.BenefitAccountView view;
    private BenefitTotalsAdapter adapter;
    private CoopErrorHandler errorHandler;
    private RecyclerView recyclerView;

    public BenefitOverviewPresenter() {
    }

    @Override
    public void onBind(BenefitAccountContract.BenefitAccountView view) {
        // The view must be stored first, because each of the following steps reads
        // view.getContext().
        this.view = view;
        errorHandler = new CoopErrorHandler(view.getContext());
        initUsageTrackerFacade();
        // The model gets this presenter as its listener, so onBothPeriodsFetched and onError are
        // called from the model.
        model = new BenefitTotalsModel(view.getContext(), this);
    }

    private void initUsageTrackerFacade() {
        usageTrackerFacade = new UsageTrackerFacade(view.getContext());
        usageTrackerFacade.trackScreenView("Fordelsregnskap forside", true);
    }

    @Override
    public void initRecyclerView(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager) {
        // The adapter is created only here, so this must run before any results arrive, or
        // initAdapter has no adapter to fill.
        this.recyclerView = recyclerView;
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BenefitTotalsAdapter(view.getContext());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onEntityClicked(BenefitTotals benefitTotals) {
        view.onEntityClicked(benefitTotals);
    }

    private void initAdapter(BenefitTotals lastYearBenefit, List<BenefitTotals> thisYearsBenefits, List<BenefitTotals> yearsMinusOneBenefits) {
        // The progress dialog is dismissed before the data is set, and the rest of the screen is
        // shown only after the adapter holds data and has its click listener.
        view.onDismissProgressDialog();
        adapter.setAdapterData(lastYearBenefit, thisYearsBenefits, yearsMinusOneBenefits);
        // Registering this presenter routes list clicks through onEntityClicked and on to the
        // view.
        adapter.setOnEntityClickedListener(this);
        view.onShowOtherGuiMembers();
    }

    @Override
    public void onBothPeriodsFetched(BenefitTotals lastYearBenefit, List<BenefitTotals> thisYearsBenefits, List<BenefitTotals> yearsMinusOneBenefits) {
        initAdapter(lastYearBenefit, thisYearsBenefits, yearsMinusOneBenefits);
    }

    @Override
    public void onError(Exception e) {
        determineError(e);
    }

    @Override
    public void onDetach() {
        model.onDetach();
    }

    /**
     * Order matters: any error the handler must act on is handled by it alone, even if it is one
     * of the missing-benefit exceptions below.
     */
    private void determineError(Exception e) {
        if (errorHandler.actionIsRequired(e)) {
            errorHandler.handleError(e);
        }
        else if (e instanceof NoBenefitDetailsForMembershipException) {
            // Both missing-benefit exceptions show only the handler's message, without the generic
            // title.
            view.onShowErrorMessage(errorHandler.getErrorMessage(e));
        }
        else if (e instanceof NoBenefitsTotalsForMembershipException) {
            view.onShowErrorMessage(errorHandler.getErrorMessage(e));
        }
        else {
            // Any other error is shown as the generic title, a newline, and then the handler's
            // message.
            String errorText = view.getContext().getString(R.string.error_generic_title) + "\n" + errorHandler.getErrorMessage(e);
            view.onError(errorText);
        }
    }
}
