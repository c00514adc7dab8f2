/*
 * Activates one coupon for a membership in the background and reports back on the UI thread. The
 * background step returns the caught request exception or null. onPostExecute turns that value
 * into either a success callback or an error callback.
 */
package no.meldenia.members.coupons

import android.content.Context
import android.os.AsyncTask

import com.tortevio.aquarius_http.exception.RequestExecutorException

import no.meldenia.members.coupons.remote.CouponActivationFacade
import no.meldenia.members.domain.Coupon
import no.meldenia.members.domain.UserMembership

class CouponActivationTask(
    private val context: Context,
    private val coupon: Coupon,
    private val callback: CouponActivationCallback
) : AsyncTask<UserMembership, Void, Exception>() {

    override fun doInBackground(vararg params: UserMembership): Exception? {
        return try {
            val couponActivationFacade = CouponActivationFacade(context)
            // execute must be given at least one membership, and only the first one is used.
            couponActivationFacade.activateCoupon(params[0], coupon)
            null
        } catch (e: RequestExecutorException) {
            e
        }
    }

    override fun onPostExecute(exception: Exception?) {
        super.onPostExecute(exception)

        // Removal runs for both outcomes, so the coupon is always cleared from the caller's
        // activation map.
        callback.onRemoveCouponFromActivationMap(coupon)

        if (exception == null) {
            callback.onActivationFinished(coupon)
        } else {
            callback.onActivationError(exception)
        }
    }
}
