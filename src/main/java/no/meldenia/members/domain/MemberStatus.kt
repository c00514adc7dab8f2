/*
 * Serializable result of a member lookup: the registration state plus optional email and phone.
 */
package no.meldenia.members.domain

import java.io.Serializable

class MemberStatus(
    val registrationStatus: RegistrationStatus,
    val email: String?,
    val phone: String?) : Serializable
