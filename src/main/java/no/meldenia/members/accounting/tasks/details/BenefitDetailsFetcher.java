/*
 * Fetches benefit details for one period by building a GET request for the monthly or yearly
 * details endpoint and running it through a RequestExecutor made from the auth persistor and
 * context. Both public methods go through fetch. fetch passes the response's membership detail
 * array to BenefitDetailsMarshaller together with the membership id stored at construction, so
 * every call on one instance selects the same membership.
 */
package no.meldenia.members.accounting.tasks.details;

import android.content.Context;

import com.tortevio.aquarius_http.RequestExecutor;
import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.tortevio.aquarius_http.request.Request;

import java.io.IOException;

import no.meldenia.members.accounting.details.MembershipBenefitDetails;
import no.meldenia.members.communication.RequestExecutorFactory;
import no.meldenia.members.communication.RequestUtils;
import no.meldenia.members.login.auth.AuthPersistor;
import no.meldenia.members.transport.TBenefitDetailsResponse;

/**
 * Fetches {@link MembershipBenefitDetails}
 */
class BenefitDetailsFetcher{

    /**
     * Fixed for the life of the fetcher; the marshaller uses it to pick one membership out of a
     * response that may hold several.
     */
    private String selectedMembershipId;
    private RequestExecutor requestExecutor;

    BenefitDetailsFetcher(AuthPersistor authPersistor, Context context, String selectedMembershipId){
        requestExecutor = RequestExecutorFactory.createExecutor(authPersistor, context);
        this.selectedMembershipId = selectedMembershipId;
    }

    /**
     * The month string is concatenated into the query without encoding, so the caller passes it
     * already formatted, as the task does through DateFormatter.getMonth.
     */
    MembershipBenefitDetails getMonthlyDetails(String month) throws RequestExecutorException, IOException{
        return fetch(
                RequestUtils.createGetRequest("user/benefits/monthly/details?from=" + month)
        );
    }

    MembershipBenefitDetails getYearlyDetails(String year) throws RequestExecutorException, IOException{
        return fetch(
                RequestUtils.createGetRequest("user/benefits/yearly/details?from="+year)
        );
    }

    /**
     * The executor is given the response class, and its result is cast to that same type.
     */
    private TBenefitDetailsResponse executeRequest(Request request) throws RequestExecutorException, IOException{
        return (TBenefitDetailsResponse) requestExecutor.execute(request, TBenefitDetailsResponse.class);
    }

    /**
     * Executor and I/O exceptions propagate unchanged to the caller; the marshaller only runs when
     * a response was received.
     */
    private MembershipBenefitDetails fetch(Request request) throws RequestExecutorException, IOException{
        return BenefitDetailsMarshaller.toDomain(
                executeRequest(request).membershipBenefitDetails,
                selectedMembershipId
        );
    }
}
