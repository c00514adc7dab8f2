/*
 * Sends the user's answer to one payment inquiry and then polls its status until there is a final
 * result. Answers and status fetches both go through run, which keeps one request in flight and
 * hands the reply to handleResponse. PIN refusals and other error codes end at the view. A reply
 * without errorCode is sorted by status, and a status that is not final posts pollResult to ask
 * again after POLL_INTERVAL_MS. The fingerprint path reads a finger and then calls verifyPin with
 * the stored PIN.
 */
package no.meldenia.members.payment.presenter

import android.content.Context
import android.os.Handler
import android.os.Looper
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import no.meldenia.members.R
import no.meldenia.members.domain.payment.PurchaseSummaryMarshaller
import no.meldenia.members.payment.fingerprint.FingerprintReader
import no.meldenia.members.payment.fingerprint.PaymentCallback
import no.meldenia.members.payment.remote.PaymentFacade
import no.meldenia.members.transport.TPAIAppStatus
import no.meldenia.members.transport.TPAIAppStatusResponse
import no.meldenia.members.transport.TPAIUserApproval
import no.meldenia.members.transport.TPAIUserApprovalRequest
import no.meldenia.members.utils.ErrorMessageResolver

/**
 * Answers the payment approval inquiry [inquiryId]: accepted with the PIN (typed, or the one a
 * fingerprint stands for) or rejected; then follows the payment until it has a result.
 */
class PaymentPresenter(private val context: Context, private val inquiryId: String, private val view: PaymentContract.PaymentView) {

    private val paymentFacade by lazy { PaymentFacade(context) }
    private val fingerprintReader by lazy { FingerprintReader(context) }
    private val errorMessageResolver by lazy { ErrorMessageResolver(context) }
    /**
     * Main looper, so each poll starts its request from the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A single instance, so removeCallbacks can find and drop a pending poll.
     */
    private val pollResult = Runnable { checkPaymentResult() }
    private var disposable: Disposable? = null

    fun verifyPin(pin: String) {
        answer(TPAIUserApproval.ACCEPTED, pin)
    }

    fun cancelPayment() {
        answer(TPAIUserApproval.REJECTED, null)
    }

    private fun answer(approval: TPAIUserApproval, pin: String?) {
        val request = TPAIUserApprovalRequest().apply {
            status = approval
            // Null when rejecting.
            this.pin = pin
            this.inquiryId = this@PaymentPresenter.inquiryId
        }
        // Otherwise a pending poll would start a status fetch, and run would dispose this answer's
        // request.
        handler.removeCallbacks(pollResult)
        run { paymentFacade.answerInquiry(request) }
    }

    fun checkPaymentResult() {
        run { paymentFacade.fetchInquiryStatus(inquiryId) }
    }

    private fun run(call: () -> TPAIAppStatusResponse) {
        // Answers and polls share this slot, so a new call drops the reply of the one before it.
        disposable?.dispose()
        disposable = Single.fromCallable(call)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response -> handleResponse(response) }, { error ->
                    view.onPaymentFailed(errorMessageResolver.getErrorMessage(error))
                })
    }

    private fun handleResponse(response: TPAIAppStatusResponse) {
        when (response.errorCode) {
            "WRONG_PIN" -> view.onWrongPin()
            "TOO_MANY_ATTEMPTS" -> view.onTooManyAttempts(context.getString(R.string.payment_confirm_too_many_pin_attempts))
            "USER_LOCKED_OUT" -> view.onUserLockedOut(context.getString(R.string.payment_pin_user_lockout_message))
            // Only a reply without errorCode has its status read.
            null -> handleStatus(response)
            else -> view.onPaymentFailed(response.errorMessage ?: "")
        }
    }

    private fun handleStatus(response: TPAIAppStatusResponse) {
        when (response.status) {
            TPAIAppStatus.PAYMENT_SUCCESSFUL -> view.onPaymentSuccess(context.getString(R.string.payment_result_success),
                    PurchaseSummaryMarshaller.fromTransport(response.summary))
            TPAIAppStatus.PAYMENT_FAILURE -> view.onPaymentFailed(context.getString(R.string.payment_result_failed))
            TPAIAppStatus.CANCELLED_BY_CASHIER -> view.onResultShown(context.getString(R.string.payment_result_cancelled_by_cashier), true)
            TPAIAppStatus.CANCELLED_BY_USER, TPAIAppStatus.REJECTED_BY_USER -> view.onResultShown(context.getString(R.string.payment_result_rejected), false)
            else -> {
                // Any other status, null included, counts as pending. For example, a pending reply
                // at 0 ms schedules the next fetch at 1000 ms, and the earlier removal keeps at
                // most one poll waiting.
                view.onPaymentPending()
                handler.removeCallbacks(pollResult)
                handler.postDelayed(pollResult, POLL_INTERVAL_MS)
            }
        }
    }

    /** Null when a fingerprint can approve here (read it unless [checkOnly]), otherwise why not. */
    fun startFingerprintAuthentication(checkOnly: Boolean): String? {
        // A stored PIN is needed too, since the fingerprint only stands for it. For example, a
        // device with an enrolled finger but no stored PIN gets the second reason, and nothing is
        // read.
        val reason = fingerprintReader.unavailableReason()
                ?: if (fingerprintReader.storedPin() == null) "No PIN stands for a fingerprint" else null
        if (reason == null && !checkOnly) {
            fingerprintReader.read(object : PaymentCallback {
                override fun onFingerprintAuthenticated() {
                    // The dialog closes before the stored PIN is sent as an accepted answer.
                    view.resetAfterFingerprintCancel()
                    fingerprintReader.storedPin()?.let { verifyPin(it) }
                }

                override fun onFingerprintHelp(helpString: String) = view.onFingerprintHelp(helpString)

                override fun onFingerprintFailed() = view.onFingerprintReadError()

                // FingerprintReader calls this on lockout, so the too-many-attempts message is
                // shown.
                override fun startFingerprintScan() = view.onFingerprintError(context.getString(R.string.payment_fingerprint_too_many_attempts_message))

                override fun stopFingerprintScan() = view.onFingerprintReadError()

                // Closing the dialog ends the reading.
                override fun onFingerprintFallback() = cancelFingerprintAuthentication()
            })
        }
        return reason
    }

    fun cancelFingerprintAuthentication() {
        fingerprintReader.cancel()
    }

    fun onResume() {
    }

    fun onPause() {
        // The sensor is released whenever the screen leaves the foreground.
        fingerprintReader.cancel()
    }

    /** A stopped screen follows the payment no more; it asks again when it comes back. */
    fun onStop() {
        handler.removeCallbacks(pollResult)
        disposable?.dispose()
    }

    companion object {
        /**
         * Delay between status fetches while the payment is pending.
         */
        private const val POLL_INTERVAL_MS = 1000L
    }
}
