/*
 * Holds the fields of a membership registration and checks them. The fields are set through the
 * nested Builder and copied into read-only properties when the form is built. validate checks in a
 * fixed order: empty fields first, then the email format, then the password rules. It returns the
 * first failure as an ErrorType, or null when all checks pass.
 */
package no.meldenia.members.login.register.member_registration

import android.text.TextUtils
import android.util.Patterns
import java.util.Date

class MembershipRegistrationForm private constructor(builder: Builder) : RegistrationForm() {
    val birthDate: Date?
    val memberNumber: String?
    val emailAddress: String?
    val mobileNumber: String?
    val password: String?

    init {
        this.birthDate = builder.birthDate
        this.memberNumber = builder.memberNumber
        this.emailAddress = builder.emailAddress
        this.mobileNumber = builder.mobileNumber
        this.password = builder.password
    }

    /**
     * Only one error is reported. For example, an empty mobile number together with a bad email
     * yields EMPTY_FIELDS, because the email is never checked.
     */
    fun validate(): ErrorType? {
        if (containsEmptyField()) {
            return ErrorType.EMPTY_FIELDS
        }
        if (hasInvalidEmail()) {
            return ErrorType.INVALID_EMAIL
        } else if (hasInvalidPassword()) {
            return ErrorType.INVALID_PASSWORD
        }
        return null
    }

    /**
     * Birth date counts as empty only when null. Member number, email and mobile are trimmed
     * first, so "  " counts as empty. The password is not trimmed, so a password of spaces passes
     * this check.
     */
    private fun containsEmptyField(): Boolean {
        return birthDate == null ||
                isEmpty(memberNumber, true) ||
                isEmpty(emailAddress, true) ||
                isEmpty(mobileNumber, true) ||
                isEmpty(password, false)
    }

    private fun hasInvalidEmail(): Boolean {
        return !isValidEmail(emailAddress)
    }

    private fun isValidEmail(email: String?): Boolean {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email!!).matches()
    }

    private fun hasInvalidPassword(): Boolean {
        return !isValidPassword(password)
    }

    /**
     * Valid means 7 to 100 characters with at least one digit. For example, "abcdef1" passes,
     * "abcdefg" fails for having no digit, and "abc1" fails on length.
     */
    private fun isValidPassword(password: String?): Boolean {
        return if (TextUtils.isEmpty(password)) false else password!!.length >= PASSWORD_MIN_LENGTH && password.length <= PASSWORD_MAX_LENGTH && hasNumericContent(
            password
        )
    }

    enum class ErrorType {
        EMPTY_FIELDS, INVALID_EMAIL, INVALID_PASSWORD
    }

    /**
     * Each setter returns the builder for chaining. Setters never called leave their field null,
     * which validate reports as EMPTY_FIELDS.
     */
    class Builder {
        internal var birthDate: Date? = null
        internal var memberNumber: String? = null
        internal var emailAddress: String? = null
        internal var mobileNumber: String? = null
        internal var password: String? = null

        fun birthDate(date: Date): Builder {
            this.birthDate = date
            return this
        }

        fun memberNumber(memberNumber: String): Builder {
            this.memberNumber = memberNumber
            return this
        }

        fun email(email: String): Builder {
            this.emailAddress = email
            return this
        }

        fun phone(mobileNumber: String): Builder {
            this.mobileNumber = mobileNumber
            return this
        }

        fun password(password: String): Builder {
            this.password = password
            return this
        }

        fun build(): MembershipRegistrationForm {
            return MembershipRegistrationForm(this)
        }
    }

    companion object {
        private var PASSWORD_MIN_LENGTH = 7
        private var PASSWORD_MAX_LENGTH = 100
    }
}
