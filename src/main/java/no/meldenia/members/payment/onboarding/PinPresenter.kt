/*
 * Runs the three PIN requests through one send path. The request runs on the io scheduler and its
 * errorCode is mapped to the view on the main thread. A success remembers the PIN in acceptedPin,
 * and startFingerprintAuth stores it once a finger is read. proceedAfterFingerprintSuccess decides
 * whether that prompt is offered at all. releaseFingerprintSensor ends both the request in flight
 * and any reading.
 */
package no.meldenia.members.payment.onboarding

import android.content.Context
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import no.giantleap.columbia.transport.TBaseResponse
import no.meldenia.members.payment.fingerprint.FingerprintReader
import no.meldenia.members.payment.fingerprint.PaymentCallback
import no.meldenia.members.payment.remote.PaymentFacade
import no.meldenia.members.utils.ErrorMessageResolver

/**
 * Sends a new PIN (created after BankID, reset after BankID, or changed with the old PIN) and,
 * once it is in place, offers to let a fingerprint stand for it.
 */
class PinPresenter(private val context: Context, private val view: PinContract.PinPresenterView) {

    private val paymentFacade by lazy { PaymentFacade(context) }
    private val fingerprintReader by lazy { FingerprintReader(context) }
    private val errorMessageResolver by lazy { ErrorMessageResolver(context) }
    /**
     * Only the latest request; send disposes the one before it, so a late reply cannot reach the
     * view.
     */
    private var disposable: Disposable? = null
    /**
     * Null until a request succeeds.
     */
    private var acceptedPin: String? = null

    fun createPin(authContext: String, pin: String) {
        send(pin, { paymentFacade.createPin(authContext, pin) }, { view.onRegistrationComplete() })
    }

    fun resetPin(authContext: String, pin: String) {
        send(pin, { paymentFacade.resetPin(authContext, pin) }, { view.onResetComplete() })
    }

    fun updatePin(oldPin: String, pin: String) {
        send(pin, { paymentFacade.updatePin(oldPin, pin) }, { view.onResetCompleteSilently() })
    }

    /**
     * pin is remembered on success, call does the blocking request, and onSuccess is the view
     * method for this kind of request.
     */
    private fun send(pin: String, call: () -> TBaseResponse, onSuccess: () -> Unit) {
        disposable?.dispose()
        disposable = Single.fromCallable(call)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    when (response.errorCode) {
                        null -> {
                            acceptedPin = pin
                            // A fingerprint that stood for the old PIN stands for the new one.
                            if (fingerprintReader.storedPin() != null) {
                                fingerprintReader.storePin(pin)
                            }
                            onSuccess()
                        }
                        "INVALID_PIN" -> view.onPinValidationError(response.errorMessage ?: "")
                        "WRONG_PIN" -> view.onOldPinInvalid()
                        "TOO_MANY_ATTEMPTS", "USER_LOCKED_OUT" -> view.showUserLockedOutDialog()
                        else -> view.onPinAttemptError(response.errorMessage ?: "")
                    }
                }, { error ->
                    view.onPinCodeError(errorMessageResolver.getErrorMessage(error))
                })
    }

    /** After a PIN is in place: ask for the fingerprint where the device can read one. */
    fun proceedAfterFingerprintSuccess() {
        if (fingerprintReader.unavailableReason() == null) {
            view.showBiometricPrompt()
        } else {
            view.proceedAfterSuccess()
        }
    }

    fun startFingerprintAuth() {
        // Delegation passes help, failure and error calls straight to the view; only success is
        // intercepted, so the PIN is stored before the view hears of it.
        fingerprintReader.read(object : PaymentCallback by view {
            override fun onFingerprintAuthenticated() {
                fingerprintReader.storePin(acceptedPin)
                view.onFingerprintAuthenticated()
            }
        })
    }

    fun cancelFingerprintAuth() {
        fingerprintReader.cancel()
    }

    fun releaseFingerprintSensor() {
        fingerprintReader.cancel()
        disposable?.dispose()
    }
}
