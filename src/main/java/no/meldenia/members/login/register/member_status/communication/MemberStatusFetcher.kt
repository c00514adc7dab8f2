/*
 * Performs the blocking member-status lookup. It turns a MemberStatusForm into a GET request path,
 * runs the request through a RequestExecutor built with an AuthPersistor, and maps the transport
 * response to a domain MemberStatus. MemberStatusTask calls it from background work, and
 * RequestExecutorException passes straight through to that caller.
 */
package no.meldenia.members.login.register.member_status.communication

import android.content.Context
import android.net.Uri

import com.tortevio.aquarius_http.RequestExecutor
import com.tortevio.aquarius_http.exception.RequestExecutorException
import com.tortevio.aquarius_http.request.Request

import no.meldenia.members.communication.RequestExecutorFactory
import no.meldenia.members.communication.RequestUtils
import no.meldenia.members.domain.MemberStatus
import no.meldenia.members.domain.MemberStatusMarshaller
import no.meldenia.members.login.auth.AuthPersistor
import no.meldenia.members.transport.TMemberStatusResponse
import no.meldenia.members.utils.DateFormatter

class MemberStatusFetcher(context: Context) {

    /**
     * Created once per fetcher and reused by every fetch.
     */
    private val requestExecutor: RequestExecutor<Any> = RequestExecutorFactory.createExecutor(AuthPersistor(context), context)

    @Throws(RequestExecutorException::class)
    fun fetch(membershipQueryForm: MemberStatusForm): MemberStatus {
        val request = RequestUtils.createGetRequest(createRequestPath(membershipQueryForm))
        val response = executeRequest(request)

        // Only the response's status field is kept; MemberStatusMarshaller converts it to the
        // domain type.
        return MemberStatusMarshaller.toDomain(response.status)
    }

    @Throws(RequestExecutorException::class)
    private fun executeRequest(request: Request): TMemberStatusResponse {
        // execute returns a general object; the cast throws ClassCastException if anything other
        // than a TMemberStatusResponse comes back.
        return requestExecutor.execute(request, TMemberStatusResponse::class.java) as TMemberStatusResponse
    }

    private fun createRequestPath(membershipRegistrationForm: MemberStatusForm): String {
        // Builds the segments user and getProfileByIdAndDateOfBirth with memberId and dateOfBirth
        // as query parameters; Uri.Builder percent-encodes the values, so a member number with
        // spaces stays one parameter.
        return Uri.Builder()
                .appendPath("user")
                .appendPath("getProfileByIdAndDateOfBirth")
                .appendQueryParameter("memberId", membershipRegistrationForm.memberNumber)
                .appendQueryParameter("dateOfBirth", DateFormatter.formatDate(membershipRegistrationForm.birthDate))
                .build()
                .toString()
    }

}
