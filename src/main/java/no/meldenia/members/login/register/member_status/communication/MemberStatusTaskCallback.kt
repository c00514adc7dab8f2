/*
 * Receives a MemberStatusTask's outcome: either a fetched status or the failure.
 */
package no.meldenia.members.login.register.member_status.communication

import no.meldenia.members.domain.MemberStatus

interface MemberStatusTaskCallback {
    fun onSuccess(memberStatus: MemberStatus)
    fun onError(e: Exception)
}
