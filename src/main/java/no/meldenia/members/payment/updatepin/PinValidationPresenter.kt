/*
 * Sends the typed PIN to the verify call off the main thread and acts on the reply on the main
 * thread. A reply without errorCode hands the PIN to the view to store, opens PinInputActivity and
 * closes this screen, in that order. The two lockout codes get their own errors, and any other
 * code counts as a wrong PIN.
 */
package no.meldenia.members.payment.updatepin

import android.content.Context
import android.widget.Toast
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import no.meldenia.members.payment.onboarding.PinInputActivity
import no.meldenia.members.payment.remote.PaymentFacade
import no.meldenia.members.utils.ErrorMessageResolver

/**
 * Checks the current PIN with the server; a right one opens the new PIN's entry, which reads the
 * stored PIN as the old one.
 */
class PinValidationPresenter(private val context: Context, private val view: PinValidationContract.PinValidationView) {

    private val paymentFacade by lazy { PaymentFacade(context) }

    fun validatePin(pin: String) {
        Single.fromCallable { paymentFacade.validatePin(pin) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    when (response.errorCode) {
                        null -> {
                            view.storePin(pin)
                            context.startActivity(PinInputActivity.createOldPinIntent(context, true))
                            view.closeScreen()
                        }
                        "TOO_MANY_ATTEMPTS" -> view.showTooManyAttemptsError()
                        "USER_LOCKED_OUT" -> view.showLockoutError()
                        else -> view.showWrongPinError()
                    }
                }, { error ->
                    Toast.makeText(context, ErrorMessageResolver(context).getErrorMessage(error), Toast.LENGTH_LONG).show()
                    // A failed request shows the resolved message as a toast and also marks the
                    // PIN as wrong.
                    view.showWrongPinError()
                })
    }
}
