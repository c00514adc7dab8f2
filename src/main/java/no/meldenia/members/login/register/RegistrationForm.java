/*
 * Holds the registration input; it can only be created through Builder and cannot be changed after
 * build. validate checks the fields in a fixed order and returns the message for the first failed
 * check, or null if all pass. The checks are: any empty field first, then the email format, then
 * the password rules.
 */
package no.meldenia.members.login.register;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.Date;
import java.util.regex.Matcher;

import no.meldenia.members.R;

public class RegistrationForm {
    private final Date birthDate;
    private final String memberNumber;
    private final String emailAddress;
    private final String mobileNumber;
    private final String password;

    /**
     * Takes the values straight from the builder; any value that was never set stays null.
     */
    private RegistrationForm(Builder builder) {
        this.birthDate = builder.birthDate;
        this.memberNumber = builder.memberNumber;
        this.emailAddress = builder.emailAddress;
        this.mobileNumber = builder.mobileNumber;
        this.password = builder.password;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public String getMemberNumber() {
        return memberNumber;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Returns at most one message. For example, with an empty member number and a malformed email,
     * only the empty-field message comes back, because that check runs first.
     */
    public String validate(Context context) {
        String errorMessage = null;
        if (containsEmptyField()) {
            errorMessage = context.getString(R.string.register_form_error_empty_field);
        } else if (hasInvalidEmail()) {
            errorMessage = context.getString(R.string.register_form_error_invalid_email);
        } else if (hasInvalidPassword()) {
            errorMessage = context.getString(R.string.register_form_error_invalid_password);
        }
        return errorMessage;
    }

    private boolean containsEmptyField() {
        // The member number, email and mobile number count as empty when they hold only
        // whitespace, but the password is not trimmed. So seven spaces pass this check and then
        // fail the password check for lacking a digit.
        return (birthDate == null) || isEmpty(memberNumber, true) || isEmpty(emailAddress, true) || isEmpty(mobileNumber, true) || isEmpty(
                password, false);
    }

    private boolean isEmpty(String text, boolean trim) {
        boolean result = TextUtils.isEmpty(text);
        // Both null and "" are empty without trimming. With trim set, "   " becomes "" and is also
        // empty.
        if (!result && trim) {
            String trimmed = text.trim();
            result = TextUtils.isEmpty(trimmed);
        }
        return result;
    }

    private boolean hasInvalidEmail() {
        return !isValidEmail(emailAddress);
    }

    private boolean isValidEmail(String email) {
        boolean result = false;
        if (!TextUtils.isEmpty(email)) {
            // The whole address must match Android's Patterns.EMAIL_ADDRESS. It is not trimmed, so
            // a leading or trailing space makes it invalid.
            Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(email);
            result = matcher.matches();
        }
        return result;
    }

    private boolean hasInvalidPassword() {
        return !isValidPassword(password);
    }

    private boolean isValidPassword(String password) {
        boolean result = false;
        if (!TextUtils.isEmpty(password)) {
            // The length limits 7 and 15 are inclusive. "abc1234" passes, "abcdefgh" fails for
            // having no digit, and a 16-character password fails on length.
            boolean hasValidLength = password.length() >= 7 && password.length() <= 15;
            result = hasValidLength && hasNumericContent(password);
        }
        return result;

    }

    private boolean hasNumericContent(String password) {
        // The pattern accepts a password that contains at least one digit anywhere in it.
        boolean result = !TextUtils.isEmpty(password) && password.matches(".*\\d+.*");
        return result;
    }

    /**
     * Each setter returns the builder, so calls can be chained. build does no validation and
     * leaves unset values null.
     */
    public static class Builder {
        private Date birthDate;
        private String memberNumber;
        private String emailAddress;
        private String mobileNumber;
        private String password;

        public Builder birthDate(Date birthDate) {
            this.birthDate = birthDate;
            return this;
        }

        public Builder memberNumber(String memberNumber) {
            this.memberNumber = memberNumber;
            return this;
        }

        public Builder email(String emailAddress) {
            this.emailAddress = emailAddress;
            return this;
        }

        public Builder phone(String mobileNumber) {
            this.mobileNumber = mobileNumber;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public RegistrationForm build() {
            return new RegistrationForm(this);
        }
    }
}
