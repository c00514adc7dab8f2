/*
 * Converts a transport member status into the domain MemberStatus. Email and phone are copied
 * unchanged, and the registration state is translated value by value.
 */
package no.meldenia.members.domain

import no.meldenia.members.transport.TMemberStatus
import no.meldenia.members.transport.TRegistrationStatus

class MemberStatusMarshaller {

    companion object {

        fun toDomain(tPreRegisteredUser: TMemberStatus) =

            MemberStatus(
                registrationStatus = toDomain(tPreRegisteredUser.registrationStatus),
                email = tPreRegisteredUser.email,
                phone = tPreRegisteredUser.phone
            )

        private fun toDomain(status: TRegistrationStatus): RegistrationStatus {

            // There is no else branch, so this when must cover every transport status. Each one
            // maps to the domain value of the same name.
            return when (status) {

                TRegistrationStatus.MEMBER_REGISTERED -> RegistrationStatus.MEMBER_REGISTERED
                TRegistrationStatus.MEMBER_NOT_FOUND -> RegistrationStatus.MEMBER_NOT_FOUND
                TRegistrationStatus.MEMBER_UNREGISTERED -> RegistrationStatus.MEMBER_UNREGISTERED
            }
        }
    }
}
