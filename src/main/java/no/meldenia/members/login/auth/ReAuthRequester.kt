/*
 * Runs a re-authentication with the stored refresh token on an IO thread and reports the outcome
 * to a ReAuthCallback on the main thread. Only one request is tracked at a time.
 */
package no.meldenia.members.login.auth

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ReAuthRequester(private val callback: ReAuthCallback, private val authPersistor: AuthPersistor) {
    private var disposable: Disposable? = null
    private val reAuthHandler: ReAuthHandler
    private val tokenFetcher: TokenFetcher
    fun executeReAuth() {
        // The token is read on the calling thread, before the background work starts.
        val storedRefreshToken = authPersistor.refreshToken
        // Disposing any earlier subscription means only the newest request can reach the callback.
        disposeDisposable()
        disposable = Observable.fromCallable<Unit> {
            reAuthHandler.registerReAuthRequest(storedRefreshToken, tokenFetcher)
            Unit
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { handleResultReceived() }
            ) { error: Throwable -> handleException(error) }
    }

    private fun handleResultReceived() {
        callback.onReAuthComplete()
    }

    private fun handleException(error: Throwable) {
        callback.onReAuthError(error as Exception)
    }

    /**
     * After disposal, neither callback method is invoked for that request.
     */
    fun disposeDisposable() {
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }

    init {
        reAuthHandler = ReAuthHandler.getInstance()
        tokenFetcher = TokenFetcher(authPersistor)
    }
}
