/*
 * Registers this device's push token with the app's server when push is enabled, getting a new
 * token from Google Cloud Messaging when none is stored. Network work runs in AsyncTasks. A stored
 * token is written only after the server reports SUCCESS and cleared only after a successful
 * unregister. GCM registration failures retry on the main thread with a growing delay held in
 * currentRegistryBackoff, which all retries of one facade share. Server calls need a user profile,
 * which is read once in the constructor.
 */
package no.meldenia.members.push;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import no.meldenia.members.domain.UserProfile;
import no.meldenia.members.login.auth.AuthPersistor;
import no.meldenia.members.login.profile.UserProfileStore;
import no.meldenia.members.utils.CoopLogger;
import no.giantleap.columbia.transport.TResultCode;

public class PushFacade {
    static final CoopLogger log = new CoopLogger();

    private final UserProfile userProfile;
    final GoogleCloudMessaging gcm;
    private final PushTokenService service;
    private final PushTokenPersistor pushTokenPersistor;
    private final Context context;

    /**
     * Milliseconds; starts at 3000 and doubles on each failed GCM registration: 3000, then 6000,
     * then 12000.
     */
    int currentRegistryBackoff = 3000;
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public PushFacade(Context context) {
        // Captured once, so a profile that appears later is not seen by this instance, and a null
        // profile makes register and unregister do nothing.
        userProfile = UserProfileStore.getInstance(context).getUserProfile();
        this.context = context;
        service = new PushTokenService(new AuthPersistor(context), context);
        pushTokenPersistor = new PushTokenPersistor(context);
        gcm = GoogleCloudMessaging.getInstance(context);
    }

    public void registerPushTokenIfNeeded(PushServiceCallback callback) {
        boolean playServicesAvailable = isPlayServiceAvailable(callback);
        // Requires both Play Services and the user's in-app push setting; otherwise nothing is
        // registered.
        if (playServicesAvailable && pushTokenPersistor.isPushEnabledInAppByUser()) {
            String token = getRegisteredPushToken();
            boolean registeredPushToken = token != null;
            if (registeredPushToken) {
                // A stored token is sent to the server again on every call, not just the first.
                registerPushToken(token);
            } else {
                registerTokenWithGCM();
            }
        }
    }

    private boolean isPlayServiceAvailable(PushServiceCallback callback) {
        PlayServiceChecker playServiceChecker = new PlayServiceChecker(context, callback);
        return playServiceChecker.checkPlayServices();
    }

    public void unregisterPushToken() {
        if (userProfile != null) {
            new UnregisterPushTokenTask(userProfile.profileId, getAppId()).execute();
        }
    }

    final void registerPushToken(String token) {
        if (userProfile != null) {
            new RegisterPushTokenTask(token, userProfile.profileId, getAppId()).execute();
        }
    }

    private String getRegisteredPushToken() {
        return pushTokenPersistor.getRegisteredPushToken();
    }

    private String getAppId() {
       // ANDROID_ID is sent to the server as the app id together with the profile id.
       return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    final void registerTokenWithGCM() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String token = null;
                try {
                    token = gcm.register(SENDER_ID);
                } catch (IOException e) {
                    // On failure the retry is scheduled and the method still returns null, so
                    // onPostExecute also calls unregisterPushToken for this attempt.
                    retryRegisteringAfterBackoff();
                    log.e("google push registering", e);
                }
                return token;
            }

            // Retries on the main thread, doubling the delay after each attempt
            private void retryRegisteringAfterBackoff() {
                Handler handler = new Handler(Looper.getMainLooper());
                // The lambda calls the outer registerTokenWithGCM, which starts a new AsyncTask,
                // so each retry is a fresh background attempt.
                handler.postDelayed(() -> registerTokenWithGCM(), currentRegistryBackoff);
                currentRegistryBackoff = currentRegistryBackoff * 2;
            }

            @Override
            protected void onPostExecute(String token) {
                boolean validToken = token != null;
                if (validToken) {
                    registerPushToken(token);
                } else {
                    // A null token means this attempt failed, and the server is asked to drop this
                    // device's token while any retry is pending.
                    unregisterPushToken();
                }
            }
        }.execute(null, null, null);
    }

    private class UnregisterPushTokenTask extends AsyncTask<Void, Void, Void> {
        private final String userId;
        final String appId;

        UnregisterPushTokenTask(String userId, String appId) {
            this.userId = userId;
            this.appId = appId;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The stored token is cleared and GCM unregistered only on SUCCESS; any exception
                // is caught and logged, leaving the stored token as it was.
                boolean success = service.unregisterPushToken(userId, appId).resultCode == TResultCode.SUCCESS;

                if (success) {
                    pushTokenPersistor.setRegisteredPushToken(null);
                    gcm.unregister();
                }
            } catch (Exception e) {
                log.e("server push unregister", e);
            }
            return null;
        }
    }

    private class RegisterPushTokenTask extends AsyncTask<Void, Void, Void> {
        private final String token;
        private final String profileId;
        final String appId;

        RegisterPushTokenTask(String token, String profileId, String appId) {
            this.token = token;
            this.profileId = profileId;
            this.appId = appId;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                boolean success = service.registerPushToken(token, profileId, appId).resultCode == TResultCode.SUCCESS;

                if (success) {
                    // On a non-SUCCESS result the stored token is left unchanged; only
                    // RequestExecutorException is caught here.
                    pushTokenPersistor.setRegisteredPushToken(token);
                }

            } catch (RequestExecutorException e) {
                log.e("server push register", e);
            }
            return null;
        }
    }
}
