package no.meldenia.members.payment.onboarding

import no.meldenia.members.payment.fingerprint.PaymentCallback

/**
 * PIN creation, reset and change ([PinPresenter]) and what the PIN screen shows of them.
 */
interface PinContract {

    /**
     * This also extends PaymentCallback, so PinPresenter can hand fingerprint results straight to
     * it by delegation.
     */
    interface PinPresenterView : PaymentCallback {
        fun onRegistrationComplete()

        fun onResetComplete()

        /** A changed PIN is in place. */
        fun onResetCompleteSilently()

        /** The server did not take the PIN as a PIN (e.g. not four digits). */
        fun onPinValidationError(errorMessage: String)

        /**
         * The call itself failed, with the message from ErrorMessageResolver.
         */
        fun onPinCodeError(errorMessage: String)

        /** The old PIN given for a change is wrong. */
        fun onOldPinInvalid()

        /**
         * Any other server error code, with the server's message or an empty string.
         */
        fun onPinAttemptError(errorMessage: String)

        /**
         * Sent for TOO_MANY_ATTEMPTS and USER_LOCKED_OUT.
         */
        fun showUserLockedOutDialog()

        fun showBiometricPrompt()

        fun proceedAfterSuccess()
    }
}
