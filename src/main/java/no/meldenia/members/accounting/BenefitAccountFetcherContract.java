/*
 * Declares the two result callbacks used by BenefitAccountFacade: one for period totals and one
 * for the details of a single period, each with a success path and an error path.
 */
package no.meldenia.members.accounting;

import no.meldenia.members.accounting.details.MembershipBenefitDetails;
import no.meldenia.members.accounting.tasks.totals.MembershipBenefitTotals;

public interface BenefitAccountFetcherContract {
    interface BenefitTotalsFetcherCallback {
        void onFetchingComplete(MembershipBenefitTotals membershipBenefits);

        void onError(Exception e);
    }

    interface BenefitDetailsFetcherCallback {
        void onFetchingComplete(MembershipBenefitDetails benefitDetails);

        void onError(Exception e);
    }
}
