/*
 * Forwards benefit-account fetch requests to a BenefitAccountTaskHandler that is built for the
 * membership number stored as selected when this object is created. Callers bind the totals or
 * details callback first and then start the matching fetch, because each start call passes
 * whichever callback is stored at that moment; if none is bound, that is null. cancelTasks stops
 * the handler's work.
 */
package no.meldenia.members.accounting;

import android.content.Context;

import no.meldenia.members.accounting.overview_list.BenefitTotals;
import no.meldenia.members.accounting.tasks.BenefitAccountTaskHandler;
import no.meldenia.members.membercard.storage.MembershipPersistor;

public class BenefitAccountFacade {

    private MembershipPersistor membershipPersistor;
    private BenefitAccountFetcherContract.BenefitTotalsFetcherCallback totalsCallback;
    private BenefitAccountTaskHandler taskHandler;
    private BenefitAccountFetcherContract.BenefitDetailsFetcherCallback detailsCallback;

    public BenefitAccountFacade(Context context) {
        membershipPersistor = new MembershipPersistor(context);
        // The membership number is read only once, here, so a selection changed later is not seen
        // by this instance.
        taskHandler = new BenefitAccountTaskHandler(context, membershipPersistor.getSelectedMembershipNumber());
    }

    public void bindBenefitTotalsFetcherCallback(BenefitAccountFetcherContract.BenefitTotalsFetcherCallback callback) {
        totalsCallback = callback;
    }

    public void startFetchingOfTotals() {
        taskHandler.startFetchingOfTotals(totalsCallback);
    }

    public void bindBenefitDetailsFetcherCallback(BenefitAccountFetcherContract.BenefitDetailsFetcherCallback callback) {
        detailsCallback = callback;
    }

    public void startFetchingOfDetails(BenefitTotals.PeriodType periodType, String dateOfPeriod) {
        taskHandler.startFetchingDetails(detailsCallback, periodType, dateOfPeriod);
    }

    public void cancelTasks() {
        taskHandler.cancelTasks();
    }
}
