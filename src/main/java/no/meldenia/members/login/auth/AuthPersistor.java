/*
 * Stores the access token, refresh token and user id as strings in secure preferences, each under
 * its own fixed key. TokenFetcher writes them, and callers read them to decide whether a login is
 * needed or to refresh.
 */
package no.meldenia.members.login.auth;

import android.content.Context;
import android.text.TextUtils;

import no.meldenia.members.utils.CoopSecurePreferences;

public class AuthPersistor {

    private static final String KEY_TOKEN = "KEY_TOKEN";
    private static final String KEY_USER_ID = "KEY_USER_ID";
    private static final String KEY_REFRESH_TOKEN = "KEY_REFRESH_TOKEN";
    private final CoopSecurePreferences securePreferences;

    public AuthPersistor(Context context) {
        this.securePreferences = new CoopSecurePreferences(context);
    }

    public void setToken(String token) {
        securePreferences.edit().putString(KEY_TOKEN, token).apply();
    }

    public boolean hasToken() {
        // Null and empty strings both count as no token, so storing an empty token leaves the user
        // treated as logged out.
        return !TextUtils.isEmpty(getToken());
    }

    public String getToken() {
        return securePreferences.getString(KEY_TOKEN, null);
    }

    public void setUserId(String userId) {
        securePreferences.edit().putString(KEY_USER_ID, userId).apply();
    }

    public String getUserId() {
        return securePreferences.getString(KEY_USER_ID, null);
    }

    public void setRefreshToken(String refreshToken) {
        securePreferences.edit().putString(KEY_REFRESH_TOKEN, refreshToken).apply();
    }

    public String getRefreshToken() {
        return securePreferences.getString(KEY_REFRESH_TOKEN, null);
    }
}
