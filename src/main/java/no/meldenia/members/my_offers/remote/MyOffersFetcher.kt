/*
 * Fetches the member's offers synchronously. fetchMyOffers builds a relative path with query
 * parameters and wraps it in a GET request. The request runs through an executor built from the
 * stored auth state, and MyOffersMarshaller turns the transport response into domain MyOffers. The
 * call blocks until the executor returns and passes on its RequestExecutorException, which is why
 * MyOffersRequester runs it on an io scheduler.
 */
package no.meldenia.members.my_offers.remote

import android.content.Context
import android.net.Uri
import com.tortevio.aquarius_http.RequestExecutor
import com.tortevio.aquarius_http.exception.RequestExecutorException
import com.tortevio.aquarius_http.request.Request
import no.meldenia.members.communication.RequestExecutorFactory
import no.meldenia.members.communication.RequestUtils
import no.meldenia.members.domain.offer.MyOffers
import no.meldenia.members.login.auth.AuthPersistor
import no.meldenia.members.transport.TMyOffersResponse

class MyOffersFetcher(context: Context) {
  private val requestExecutor: RequestExecutor<Any>

  init {
    val authPersistor = AuthPersistor(context)
    // The executor is built once per fetcher and reused for every fetch.
    this.requestExecutor = RequestExecutorFactory.createExecutor(authPersistor, context)
  }

  @Throws(RequestExecutorException::class)
  fun fetchMyOffers(chainId: String?, membershipNumber: String): MyOffers {
    val request = RequestUtils.createGetRequest(createPath(chainId, membershipNumber))
    return fetch(request)
  }

  companion object {
    private var MY_OFFERS_PATH = "user/myoffers"
    private var CHAIN_ID_PARAMETER_KEY = "chainId"
    private var MEMBERSHIP_NUMBER_PARAMETER_KEY = "membershipNumber"
  }

  private fun createPath(chainId: String?, membershipNumber: String): String {
    val builder = Uri.Builder()
    builder.path(MY_OFFERS_PATH)
    // A null chainId leaves that parameter out. For example, (null, "123") gives
    // user/myoffers?membershipNumber=123, while ("7", "123") gives
    // user/myoffers?chainId=7&membershipNumber=123.
    if (chainId != null) {
      builder.appendQueryParameter(CHAIN_ID_PARAMETER_KEY, chainId)
    }
    builder.appendQueryParameter(MEMBERSHIP_NUMBER_PARAMETER_KEY, membershipNumber)
    return builder.build().toString()
  }

  @Throws(RequestExecutorException::class)
  private fun fetch(request: Request): MyOffers {
    val response = executeRequest(request)
    return MyOffersMarshaller.toDomain(response)
  }

  @Throws(RequestExecutorException::class)
  private fun executeRequest(request: Request): TMyOffersResponse {
    val result = requestExecutor.execute(request, TMyOffersResponse::class.java)
    // The result is cast to the requested type, so any other type would throw ClassCastException
    // here.
    return result as TMyOffersResponse
  }
}
