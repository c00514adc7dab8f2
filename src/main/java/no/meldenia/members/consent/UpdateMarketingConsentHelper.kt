/*
 * Runs a consent change on an IO thread and reports success or failure to the listener on the main
 * thread. Only the latest request is tracked, and starting another one disposes the previous one
 * first.
 */
package no.meldenia.members.consent

import android.content.Context

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class UpdateMarketingConsentHelper(
    context: Context,
    private val listener: MarketingConsentTaskListener
) {

    private val consentSender = MarketingConsentSender(context)
    private var disposable: Disposable? = null

    fun updateConsent(hasAccepted: Boolean) {
        // Disposing first means a result from an earlier, replaced request never reaches the
        // listener.
        disposeDisposable()
        // fromCallable emits the send's Unit result once, so the success consumer fires once for
        // each completed send.
        disposable = Observable.fromCallable {
            consentSender.sendConsentChange(hasAccepted)
        }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer {
                    onConsentUpdated(hasAccepted)
                },
                Consumer {
                    handleException(it)
                })
    }

    /**
     * The owner calls this when it goes away, so a pending result is not delivered. Repeated calls
     * do nothing once the request is disposed.
     */
    fun disposeDisposable() {
        disposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    private fun onConsentUpdated(hasAccepted: Boolean) {
        listener.onConsentUpdated(hasAccepted)
    }

    private fun handleException(exception: Throwable) {
        listener.onError(exception as Exception)
    }
}
