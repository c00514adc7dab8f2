package no.meldenia.members.payment.presenter

import no.meldenia.members.domain.payment.PurchaseSummary

/**
 * Approving or rejecting a payment approval inquiry ([PaymentPresenter]) and what the confirm
 * screen shows of it.
 */
interface PaymentContract {

    interface PaymentView {
        /**
         * Sent on every poll while the payment has no result yet.
         */
        fun onPaymentPending()

        fun onWrongPin()

        fun onTooManyAttempts(message: String)

        fun onUserLockedOut(message: String)

        /**
         * Sent only on PAYMENT_SUCCESSFUL, with the summary for the receipt.
         */
        fun onPaymentSuccess(message: String, purchaseSummary: PurchaseSummary)

        /**
         * Covers a failed payment, a failed call or an unknown error code. The message may be
         * empty.
         */
        fun onPaymentFailed(message: String)

        /** A final result without a receipt (rejected, cancelled). */
        fun onResultShown(message: String, isError: Boolean)

        fun showPinText(message: String)

        /** The fingerprint was read: the dialog closes and the payment goes on with its PIN. */
        fun resetAfterFingerprintCancel()

        fun onFingerprintReadError()

        fun onFingerprintError(message: String)

        fun onFingerprintHelp(message: String)
    }
}
