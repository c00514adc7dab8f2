/*
 * Holds and checks the member number and birth date for the status lookup. Values enter only
 * through Builder, and validate reports the first problem found, or null when the form may be
 * sent.
 */
package no.meldenia.members.login.register.member_status.communication

import java.util.Date

import no.meldenia.members.login.register.member_registration.RegistrationForm

class MemberStatusForm private constructor(builder: Builder) : RegistrationForm() {

    enum class ErrorType {
        EMPTY_FIELDS,
        MEMBER_NUMBER_TOO_SHORT
    }

    val birthDate = builder.birthDate

    val memberNumber = builder.memberNumber

    fun validate(): ErrorType? {
        // Empty fields are checked first, so the length check runs only after both fields have
        // passed.
        if (containsEmptyField()) return ErrorType.EMPTY_FIELDS

        // Length counts untrimmed characters: 123456789 (nine digits) is too short, 1234567890
        // passes, and surrounding spaces count toward the ten.
        if (isMemberNumberTooShort()) return ErrorType.MEMBER_NUMBER_TOO_SHORT

        return null
    }

    private fun containsEmptyField() = birthDate == null || isEmpty(memberNumber, trim = true)

    // Member numbers must be at least 10 characters long
    private fun isMemberNumberTooShort() = memberNumber!!.length < 10

    class Builder {
        /**
         * Private setters force values in through the fluent methods; internal visibility lets the
         * form's constructor copy them.
         */
        internal var birthDate: Date? = null
            private set

        internal var memberNumber: String? = null
            private set

        fun birthDate(date: Date?): Builder {
            birthDate = date
            return this
        }

        fun memberNumber(memberNumber: String): Builder {
            this.memberNumber = memberNumber
            return this
        }

        fun build() = MemberStatusForm(this)
    }

}
