/*
 * Shared form helpers: an emptiness test with optional trimming, and a test for a digit.
 */
package no.meldenia.members.login.register.member_registration

import android.text.TextUtils

abstract class RegistrationForm {

    protected fun hasNumericContent(password: String): Boolean { return (TextUtils.isEmpty(password).not()) && password.matches(".*\\d+.*".toRegex())
    }

    /**
     * Trims the string (characters up to ' ') if the TextUtils.isEmpty check fails.
     */
    protected fun isEmpty(s: String?, trim: Boolean): Boolean {
        var empty = TextUtils.isEmpty(s)
        if (!empty && trim) {
            // Strips leading and trailing characters up to space, so tabs and newlines count as
            // empty.
            empty = TextUtils.isEmpty(s?.trim { it <= ' ' })
        }
        return empty
    }
}
