/*
 * Stores the last seen terms hash and the show-warning flag in CoopSecurePreferences under fixed
 * keys. When nothing is saved, the flag reads false and the hash null.
 */
package no.meldenia.members.communication;

import android.content.Context;

import no.meldenia.members.utils.CoopSecurePreferences;

public class TermsAndConditionsStore {

	private final CoopSecurePreferences securePreferences;

	public TermsAndConditionsStore(Context context) {
		securePreferences = new CoopSecurePreferences(context);
	}

	public boolean shouldShowWarning() {
		return securePreferences.getBoolean("KEY_TERMS_SHOW_WARN", false);
	}

	protected String getSavedHash() {
		return securePreferences.getString("KEY_TERMS_HASH", null);
	}

	protected void putHash(String newHash) {
		// Replaces any previously saved hash.
		securePreferences.edit().putString("KEY_TERMS_HASH", newHash).apply();
	}

	void putShowWarning(boolean showWarning) {
		securePreferences.edit().putBoolean("KEY_TERMS_SHOW_WARN", showWarning).apply();
	}
}
