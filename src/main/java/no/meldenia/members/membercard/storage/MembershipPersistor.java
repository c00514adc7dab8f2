/*
 * Stores the selected membership's number under one fixed key in a preferences wrapper and reads
 * it back, so the choice survives between uses of the app.
 */
package no.meldenia.members.membercard.storage;

import android.content.Context;

import no.meldenia.members.domain.UserMembership;
import no.meldenia.members.utils.CoopSecurePreferences;

public class MembershipPersistor {

    private static final String KEY_SELECTED_MEMBERSHIP_NUMBER = "KEY_SELECTED_MEMBERSHIP_NUMBER";
    private final CoopSecurePreferences securePreferences;

    public MembershipPersistor(Context context) {
        securePreferences = new CoopSecurePreferences(context);
    }

    /**
     * A null membership writes a null number, so it replaces any earlier choice rather than
     * leaving it.
     */
    public void setSelectedMembership(UserMembership userMembership) {
        String number = null;
        if (userMembership != null)
            number = userMembership.getNumber();

        securePreferences.edit()
                .putString(KEY_SELECTED_MEMBERSHIP_NUMBER, number)
                .apply();
    }

    /**
     * Returns null when nothing has been stored under the key.
     */
    public String getSelectedMembershipNumber() {
        return securePreferences.getString(KEY_SELECTED_MEMBERSHIP_NUMBER, null);
    }
}
