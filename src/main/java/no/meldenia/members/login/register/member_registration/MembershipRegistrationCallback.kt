/*
 * Receives the outcome of a membership registration: success, or the exception that stopped it.
 */
package no.meldenia.members.login.register.member_registration

interface MembershipRegistrationCallback {
    fun onSuccess()

    fun onError(e: Exception)
}
