/*
 * Supplies the SDK with device attestation from Google Play Integrity. isSupported reports whether
 * Play services is usable, and initialize turns the SDK's bytes into a nonce, requests an
 * integrity token and passes the outcome to one of two callbacks. Tasks.await blocks the calling
 * thread for up to 15 seconds and throws on the main thread, so initialize has to be called off
 * it.
 */
package ixdetor;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.integrity.IntegrityManager;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.android.play.core.integrity.IntegrityTokenResponse;

import aera.auth.Initializer;

import aera.common.Callback;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class PlayDeviceVerifier implements Initializer {
    public final String tag = "PlayDeviceVerification";

    @Override
    public void initialize(Context context, byte[] byteArray, Callback onSuccess, Callback onError) {
        IntegrityManager integrityManager  = IntegrityManagerFactory.create(context);
        // Play Integrity expects the nonce as URL-safe Base64 without line breaks.
        IntegrityTokenRequest tokenRequest = IntegrityTokenRequest.builder().setNonce(Base64.encodeToString(byteArray, Base64.URL_SAFE | Base64.NO_WRAP)).build();

        Log.i(tag, "Requesting Play Integrity verdict token");
        Task<IntegrityTokenResponse> tokenTask = integrityManager.requestIntegrityToken(tokenRequest);

        try {
            // A timeout, an interruption, a failed task or an exception thrown from onSuccess is
            // caught here and sent to onError along with the exception.
            IntegrityTokenResponse tokenResponse = Tasks.await(tokenTask, 15L, TimeUnit.SECONDS);
            Log.i(tag, "Received Play integrity verdict token");
            onSuccess.apply(tokenResponse.token());
        } catch (Exception exception) {
            Log.i(tag, "Requesting Play Integrity verdict token failed!", exception);
            onError.apply(exception);
        }
    }

    @Override
    public boolean isSupported(Context context) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        // Throws NullPointerException for a null context before Play services is queried.
        Objects.requireNonNull(context);
        int availability = googleAPI.isGooglePlayServicesAvailable(context);
        // Missing, outdated or disabled Play services all count as unsupported.
        return availability == ConnectionResult.SUCCESS;
    }
}
