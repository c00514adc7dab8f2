/*
 * Runs an offers fetch in the background and delivers its outcome to a MyOffersFetcherListener on
 * the main thread. requestOffers disposes any previous subscription before starting a new one, so
 * an older result is not delivered after a newer request begins. The owner can also call
 * disposeDisposable to drop a pending result. Control-group responses and unknown-chain errors get
 * their own callbacks; everything else goes to the general success and error callbacks.
 */
package no.meldenia.members.my_offers.remote

import android.content.Context
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import no.meldenia.members.communication.UnknownChainForUserException
import no.meldenia.members.domain.offer.MyOffers
import no.meldenia.members.domain.offer.MyOffersSpecialCase

class MyOffersRequester(
    context: Context,
    private val listener: MyOffersFetcherListener,
    val chainId: String?,
    val membershipNumber: String
) {
  private val fetcher: MyOffersFetcher = MyOffersFetcher(context)
  private var disposable: Disposable? = null

  fun requestOffers() {
    // Dropping the earlier subscription first keeps two overlapping fetches from both reporting to
    // the listener.
    disposeDisposable()
    disposable = Observable.fromCallable { fetcher.fetchMyOffers(chainId, membershipNumber) }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            { result ->
              this.handleResultReceived(result)
            },
            { throwable ->
              this.handleException(throwable)
            }
        )
  }

  fun disposeDisposable() {
    // Does nothing when no request was made or the last one is already disposed.
    if (disposable != null && !disposable!!.isDisposed) {
      disposable!!.dispose()
    }
  }

  private fun handleResultReceived(myOffers: MyOffers) {
    // A control-group response goes only to onUserInControlGroup, and its offers are not passed
    // on.
    if (myOffers.specialCase == MyOffersSpecialCase.CONTROL_GROUP) {
      listener.onUserInControlGroup()
    } else {
      listener.onMyOffersFetched(myOffers)
    }
  }

  private fun handleException(throwable: Throwable) {
    if (throwable is UnknownChainForUserException) {
      listener.onUnknownChain()
    } else if (throwable is Exception) {
      listener.onFetchingError(throwable)
    }
  }
}
