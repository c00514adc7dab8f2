/*
 * Stores a per-user first-login flag in secure preferences, under the user id plus a fixed suffix.
 */
package no.meldenia.members.login;

import android.content.Context;

import no.meldenia.members.utils.CoopSecurePreferences;

public class FirstLoginStore {

    private final CoopSecurePreferences securePreferences;


    public FirstLoginStore(Context context) {
        securePreferences = new CoopSecurePreferences(context);
    }

    public boolean isFirstTimeLogin(String userId) {
        // Unset keys read true, so a user id counts as a first login until setFirstLoginDone runs
        // for it.
        return securePreferences.getBoolean(userId + "_KEY_FIRST_TIME_LOGIN", true);
    }

    public void setFirstLoginDone(String userId) {
        securePreferences.edit().putBoolean(userId + "_KEY_FIRST_TIME_LOGIN", false).apply();
    }

}
