/*
 * Pairs the detail screen's view, which supplies the context, the intent extra keys and the
 * display operations, with the presenter, which receives the fetched lines or an error.
 */
package no.meldenia.members.accounting.details;

import android.content.Context;

import java.util.List;

interface BenefitDetailsContract {
    interface BenefitDetailView {
        void initToolbar(String toolbarTitle);

        Context getContext();

        String getFromExtraKey();

        String getPeriodExtraKey();

        void onError(String errorMessage);

        void attachAdapterToRecyclerView(BenefitDetailsAdapter adapter);

        void onDismissProgressDialog();

        void showContentVisibility();
    }

    interface BenefitDetailPresenter {
        void onBenefitDetailsFetched(List<BenefitDetailLine> benefitDetailList);

        void onError(Exception e);
    }
}
