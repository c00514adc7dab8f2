/*
 * Fetches benefit totals for a membership over a from–to range. It builds a GET request for the
 * monthly or yearly totals endpoint and runs it through a RequestExecutor made from the auth
 * persistor and context. The response's membership totals array goes to
 * BenefitTotalsResponseMarshaller with the stored membership number and the period type that
 * matches the endpoint. The marshaller tags each entry with that period, picks the membership, and
 * may throw NoBenefitsTotalsForMembershipException.
 */
package no.meldenia.members.accounting.tasks.totals;

import android.content.Context;

import com.tortevio.aquarius_http.RequestExecutor;
import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.tortevio.aquarius_http.request.Request;

import java.io.IOException;

import no.meldenia.members.accounting.overview_list.BenefitTotals;
import no.meldenia.members.communication.RequestExecutorFactory;
import no.meldenia.members.communication.RequestUtils;
import no.meldenia.members.login.auth.AuthPersistor;
import no.meldenia.members.login.profile.NoBenefitsTotalsForMembershipException;
import no.meldenia.members.transport.TBenefitTotalsResponse;

/**
 * Fetcher responsible of fetching the actual {@link BenefitTotals}, either monthly or yearly.
 */
class BenefitTotalsFetcher{

    private String membershipNumber;
    private RequestExecutor requestExecutor;

    BenefitTotalsFetcher(AuthPersistor authPersistor, Context context, String membershipNumber){
        this.requestExecutor = RequestExecutorFactory.createExecutor(authPersistor, context);
        this.membershipNumber = membershipNumber;
    }

    /**
     * Gets the monthly {@link no.meldenia.members.accounting.tasks.totals.MembershipBenefitTotals} of the membership.
     */
    MembershipBenefitTotals getMonthlyTotals(String from, String to) throws RequestExecutorException, IOException, NoBenefitsTotalsForMembershipException{
        // MONTH must accompany the monthly endpoint. With MONTH, a response with no memberships
        // becomes empty totals instead of an exception, and a response without this membership
        // yields null.
        return BenefitTotalsResponseMarshaller.toDomain(
                executeRequest(
                        RequestUtils.createGetRequest("user/benefits/monthly/totals?from="+from+"&to="+to)
                ).membershipBenefitTotals,
                membershipNumber,
                BenefitTotals.PeriodType.MONTH
        );
    }

    /**
     * Gets the yearly {@link no.meldenia.members.accounting.tasks.totals.MembershipBenefitTotals} of the membership.
     */
    MembershipBenefitTotals getYearlyTotals(String from, String to) throws RequestExecutorException, IOException, NoBenefitsTotalsForMembershipException{
        // With YEAR, the marshaller throws when no entry matches membershipNumber. It also moves
        // the current-year entry out of the list into the overview total.
        return BenefitTotalsResponseMarshaller.toDomain(
                executeRequest(
                        RequestUtils.createGetRequest("user/benefits/yearly/totals?from="+from+"&to="+to)
                ).membershipBenefitTotals,
                membershipNumber,
                BenefitTotals.PeriodType.YEAR

        );
    }

    /**
     * The executor is told the response class, and its result is cast to it; executor and I/O
     * failures propagate to both public methods.
     */
    private TBenefitTotalsResponse executeRequest(Request request) throws RequestExecutorException, IOException{
        return (TBenefitTotalsResponse) requestExecutor.execute(request, TBenefitTotalsResponse.class);
    }
}
