/*
 * Receives the success or failure result of a re-authentication request.
 */
package no.meldenia.members.login.auth

interface ReAuthCallback {
    fun onReAuthComplete()
    fun onReAuthError(e: Exception)
}
