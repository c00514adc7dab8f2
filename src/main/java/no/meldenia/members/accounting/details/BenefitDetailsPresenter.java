/*
 * Runs the benefit detail screen: it reads the period and start date from the launching Intent,
 * creates the model, tracks the screen view, sets an initial title and starts fetching. When the
 * lines arrive, it rebuilds the title, wraps the lines in a provider and adapter, and shows the
 * content. Errors go to the error handler when it must act, and otherwise to the view with a
 * generic title.
 */
package no.meldenia.members.accounting.details;

import android.content.Intent;

import java.util.List;

import no.meldenia.members.R;
import no.meldenia.members.accounting.overview_list.BenefitTotals;
import no.meldenia.members.analytics.UsageTrackerFacade;
import no.meldenia.members.utils.CoopErrorHandler;

class BenefitDetailsPresenter implements BenefitDetailsContract.BenefitDetailPresenter {
    private UsageTrackerFacade usageTrackerFacade;
    private BenefitDetailsModel model;
    private CoopErrorHandler errorHandler;
    private BenefitDetailsContract.BenefitDetailView view;

    public void onBind(BenefitDetailsContract.BenefitDetailView view, Intent intent) {
        // Order matters: the view supplies the context, the model must exist before tracking and
        // the title read from it, and fetching starts last.
        this.view = view;
        errorHandler = new CoopErrorHandler(view.getContext());
        initModel(intent);
        initUsageTrackerFacade();
        setToolbarTitle();
        model.startBenefitDetailsFetching();
    }

    private void initUsageTrackerFacade() {
        usageTrackerFacade = new UsageTrackerFacade(view.getContext());
        usageTrackerFacade.trackScreenView(model.getPeriodOfClickedItem(), true);
    }

    private void initModel(Intent intent) {
        // Both extras are read with keys the view supplies; the period extra is cast to
        // PeriodType, so it must hold one.
        String firstOf = intent.getStringExtra(view.getFromExtraKey());
        BenefitTotals.PeriodType wantedPeriodType = (BenefitTotals.PeriodType) intent.getSerializableExtra(view.getPeriodExtraKey());
        model = new BenefitDetailsModel(view.getContext(), this, wantedPeriodType, firstOf);
    }

    @Override
    public void onBenefitDetailsFetched(List<BenefitDetailLine> benefitDetailList) {
        view.onDismissProgressDialog();
        // The title is set again after loading, by the same getTitle call used in onBind.
        view.initToolbar(model.getTitle());
        initAdapter(benefitDetailList);
        view.showContentVisibility();
    }

    @Override
    public void onError(Exception e) {
        determineError(e);
    }

    private void determineError(Exception e) {
        // Unlike the overview screen, there are no special cases for missing benefits here; any
        // error the handler does not act on is shown with the generic title.
        if (errorHandler.actionIsRequired(e)) {
            errorHandler.handleError(e);
        } else {
            String errorText = view.getContext().getString(R.string.error_generic_title) + "\n" + errorHandler.getErrorMessage(e);
            view.onError(errorText);
        }
    }

    private void setToolbarTitle() {
        view.initToolbar(model.getTitle());
    }

    private void initAdapter(List<BenefitDetailLine> benefitDetailList) {
        // A new provider and adapter are made on each call, and the provider finds the largest
        // amount once for scaling the bars.
        BenefitDetailsProvider detailsProvider = new BenefitDetailsProvider(benefitDetailList);
        BenefitDetailsAdapter adapter = new BenefitDetailsAdapter(view.getContext(), detailsProvider);
        view.attachAdapterToRecyclerView(adapter);
    }
}
