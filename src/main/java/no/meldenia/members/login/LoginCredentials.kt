package no.meldenia.members.login

import java.io.Serializable

/**
 * The user id and password handed to the login screen. With a password the login starts by
 * itself; with the user id alone the form is only filled in.
 */
class LoginCredentials(val userId: String?, val password: String?) : Serializable {

    val autoLogin: Boolean
        get() = password != null
}
