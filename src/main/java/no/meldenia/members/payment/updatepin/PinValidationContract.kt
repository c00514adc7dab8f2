package no.meldenia.members.payment.updatepin

/**
 * Checking the current PIN before it is changed ([PinValidationPresenter]).
 */
interface PinValidationContract {

    interface PinValidationView {
        /**
         * Keeps the checked PIN for the entry screen, which sends it as the old one.
         */
        fun storePin(pin: String)

        fun showWrongPinError()

        fun showTooManyAttemptsError()

        fun showLockoutError()

        fun closeScreen()
    }
}
