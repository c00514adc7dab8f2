/*
 * Sends the user's marketing-analysis consent choice to the server. Accepting becomes a PUT and
 * withdrawing becomes a DELETE on the same consent path. The request goes through an executor
 * built with the stored auth data. UpdateMarketingConsentHelper calls it on an IO scheduler.
 */
package no.meldenia.members.consent

import android.content.Context

import com.tortevio.aquarius_http.exception.RequestExecutorException

import no.meldenia.members.communication.RequestExecutorFactory
import no.meldenia.members.communication.RequestUtils
import no.meldenia.members.login.auth.AuthPersistor
import no.meldenia.members.transport.TPermissionCode
import no.giantleap.columbia.transport.TBaseResponse

class MarketingConsentSender(context: Context) {
    private val requestExecutor = RequestExecutorFactory.createExecutor(AuthPersistor(context), context)

    /**
     * Throws RequestExecutorException when the request fails. The reply is parsed as
     * TBaseResponse, and nothing from it is kept or returned.
     */
    @Throws(RequestExecutorException::class)
    fun sendConsentChange(accepted: Boolean) {
        val request = determineRequestType(accepted)
        requestExecutor.execute(request, TBaseResponse::class.java)
    }

    private fun determineRequestType(accepted: Boolean) =
        if (accepted) RequestUtils.createPutRequest(CONSENT_PATH)
        else RequestUtils.createDeleteRequest(CONSENT_PATH)

    companion object {
        // The path ends with the enum constant's name, so renaming MARKETING_ANALYSIS changes the
        // URL that is called.
        private val CONSENT_PATH = "user/consent/" + TPermissionCode.MARKETING_ANALYSIS.name
    }
}
