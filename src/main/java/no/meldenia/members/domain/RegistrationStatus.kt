/*
 * Serializable domain registration states that a member lookup can report.
 */
package no.meldenia.members.domain

import java.io.Serializable

enum class RegistrationStatus : Serializable {

    MEMBER_REGISTERED,
    MEMBER_NOT_FOUND,
    MEMBER_UNREGISTERED
}
