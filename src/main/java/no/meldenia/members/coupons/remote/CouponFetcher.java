/*
 * Downloads all coupons for the user and converts them to the domain model. getUserProfileCoupons
 * sends a GET to "coupon/all", reads the reply as a TCouponResponse and hands its
 * membershipCoupons array to UserProfileCouponsMarshaller. Request failures surface as
 * RequestExecutorException.
 */
package no.meldenia.members.coupons.remote;

import android.content.Context;

import com.tortevio.aquarius_http.RequestExecutor;
import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.tortevio.aquarius_http.request.Request;

import no.meldenia.members.communication.RequestExecutorFactory;
import no.meldenia.members.communication.RequestUtils;
import no.meldenia.members.domain.UserProfileCoupons;
import no.meldenia.members.login.auth.AuthPersistor;
import no.meldenia.members.transport.TCouponResponse;

class CouponFetcher {

    private final RequestExecutor requestExecutor;
    private String token;

    CouponFetcher(AuthPersistor authPersistor, Context context) {
        token = authPersistor.getToken();
        requestExecutor = RequestExecutorFactory.createExecutor(authPersistor, context);
    }

    UserProfileCoupons getUserProfileCoupons() throws RequestExecutorException {
        Request request = RequestUtils.createGetRequest("coupon/all");
        TCouponResponse response = (TCouponResponse) requestExecutor.execute(request, TCouponResponse.class);
        // The marshaller loops over this array directly, so the response must carry a non-null
        // membershipCoupons array.
        return UserProfileCouponsMarshaller.toDomain(response.membershipCoupons);
    }

}
