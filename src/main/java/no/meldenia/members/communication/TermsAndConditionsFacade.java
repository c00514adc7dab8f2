/*
 * Records the terms version reported by the server as a stored hash and raises the show-warning
 * flag in TermsAndConditionsStore when that version changes.
 */
package no.meldenia.members.communication;

import android.content.Context;

import no.meldenia.members.login.LoginActivity;

public class TermsAndConditionsFacade {

	private TermsAndConditionsStore termsAndConditionsStore;
	private Context context;

	public TermsAndConditionsFacade(Context context) {
		termsAndConditionsStore = new TermsAndConditionsStore(context);
		this.context = context;
	}

	void putShouldShowWarning(boolean showWarning) {
		termsAndConditionsStore.putShowWarning(showWarning);
	}

	public boolean shouldShowWarning() {
		return termsAndConditionsStore.shouldShowWarning();
	}

	/**
	 * With no saved hash, the first value is stored silently, and an equal hash does nothing. If
	 * "a" is saved and "b" arrives, "b" is saved, the flag becomes true and the exception is
	 * thrown. Later responses with "b" do not throw.
	 */
	void compareHash(String newHash) throws TermsModifiedException {
		if (newHash != null) {
			String existingHash = termsAndConditionsStore.getSavedHash();
			if (existingHash == null) {
				termsAndConditionsStore.putHash(newHash);
			} else if (!existingHash.equals(newHash)) {
				termsAndConditionsStore.putHash(newHash);
				termsAndConditionsStore.putShowWarning(true);
				// During login the change is only recorded, so the login request goes on; the flag
				// still stays set for shouldShowWarning.
				if (!(context instanceof LoginActivity)) {
					throw new TermsModifiedException();
				}
			}
		}
	}
}
