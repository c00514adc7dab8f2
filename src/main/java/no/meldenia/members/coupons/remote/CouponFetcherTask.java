/*
 * Fetches the user's coupons off the main thread and reports back through a callback.
 * doInBackground runs CouponFetcher with the first AuthPersistor passed to execute and records a
 * request failure in a field instead of throwing. onPostExecute then picks the failure or success
 * callback from that field, and onCancelled reports failure with no exception.
 */
package no.meldenia.members.coupons.remote;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tortevio.aquarius_http.exception.RequestExecutorException;

import no.meldenia.members.domain.UserProfileCoupons;
import no.meldenia.members.login.auth.AuthPersistor;

public class CouponFetcherTask extends AsyncTask<AuthPersistor, Void, UserProfileCoupons> {

    /**
     * Written on the worker thread and read in onPostExecute on the main thread; volatile makes
     * the write visible there.
     */
    private volatile Exception exception;
    private Context context;
    private CouponFetcherTaskCallback callback;

    public interface CouponFetcherTaskCallback {
        void onCouponsFetched(UserProfileCoupons coupons);
        void onFetchCouponsFailed(@Nullable Exception exception);
    }

    public CouponFetcherTask(Context context, @NonNull CouponFetcherTaskCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected UserProfileCoupons doInBackground(AuthPersistor... params) {
        UserProfileCoupons userProfileCoupons = null;
        try {
            // execute must be given at least one AuthPersistor, since params[0] is read unchecked.
            // Only RequestExecutorException is caught; any other exception leaves this method.
            userProfileCoupons = new CouponFetcher(params[0], context).getUserProfileCoupons();
        } catch (RequestExecutorException e) {
            exception = e;
        }
        return userProfileCoupons;
    }

    @Override
    protected void onPostExecute(UserProfileCoupons feed) {
        super.onPostExecute(feed);
        if (exception != null) {
            callback.onFetchCouponsFailed(exception);
        } else {
            callback.onCouponsFetched(feed);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // AsyncTask skips onPostExecute for a cancelled task, so this is the only callback a
        // cancelled fetch produces, and the null tells the caller there was no request error.
        callback.onFetchCouponsFailed(null);
    }

}
