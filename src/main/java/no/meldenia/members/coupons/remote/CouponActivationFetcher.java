/*
 * Sends one coupon-activation request to the server. activateCoupon builds a transport object from
 * the membership number, the coupon's offer id and the device's OS name and release, serialises it
 * to JSON and posts it to "coupon/activate". The reply is parsed as a TBaseResponse and discarded,
 * so the only signal to the caller is whether RequestExecutorException is thrown.
 */
package no.meldenia.members.coupons.remote;

import android.content.Context;
import android.os.Build;

import com.tortevio.aquarius_http.RequestExecutor;
import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.tortevio.aquarius_http.request.Request;

import no.meldenia.members.communication.JsonMarshaller;
import no.meldenia.members.communication.RequestExecutorFactory;
import no.meldenia.members.communication.RequestUtils;
import no.meldenia.members.domain.Coupon;
import no.meldenia.members.domain.UserMembership;
import no.meldenia.members.login.auth.AuthPersistor;
import no.meldenia.members.transport.TCouponActivationRequest;
import no.giantleap.columbia.transport.TBaseResponse;

class CouponActivationFetcher {

    private final RequestExecutor requestExecutor;

    /**
     * A new executor is created for each fetcher from the given AuthPersistor and context.
     */
    CouponActivationFetcher(AuthPersistor authPersistor, Context context) {
        requestExecutor = RequestExecutorFactory.createExecutor(authPersistor, context);
    }

    void activateCoupon(UserMembership userMembership, Coupon coupon) throws RequestExecutorException {
        String json = JsonMarshaller.toJSON(createTRequest(userMembership, coupon));
        Request request = RequestUtils.createPostRequest("coupon/activate", json);
        requestExecutor.execute(request, TBaseResponse.class);
    }

    private TCouponActivationRequest createTRequest(UserMembership userMembership, Coupon coupon) {
        TCouponActivationRequest tCouponActivationRequest = new TCouponActivationRequest();
        tCouponActivationRequest.membershipId = userMembership.getNumber();
        tCouponActivationRequest.offerId = coupon.offerId;
        // The OS name is fixed; only the version comes from the device.
        tCouponActivationRequest.osName = "Android";
        tCouponActivationRequest.osVersion = Build.VERSION.RELEASE;
        return tCouponActivationRequest;
    }

}
