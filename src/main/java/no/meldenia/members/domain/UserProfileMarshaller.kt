/*
 * Builds a domain UserProfile from a TProfileResponse. The public fromTransport reads the profile
 * fields and hands memberships, consent and features to private overloads. Each overload converts
 * one transport type into its domain counterpart. Missing optional parts become empty or default
 * values rather than null: no memberships give an empty list, and no features give a default
 * Features. Membership QR lifetimes are turned from a relative number of seconds into an absolute
 * wall-clock time in milliseconds at conversion time.
 */
package no.meldenia.members.domain

import java.util.concurrent.TimeUnit

import no.meldenia.members.domain.features.Features
import no.meldenia.members.domain.features.PaymentFeature
import no.meldenia.members.domain.features.PaymentFeatureState
import no.meldenia.members.transport.TConsent
import no.meldenia.members.transport.TFeatures
import no.meldenia.members.transport.TMembership
import no.meldenia.members.transport.TPaymentFeature
import no.meldenia.members.transport.TPaymentFeatureState
import no.meldenia.members.transport.TProfileResponse

object UserProfileMarshaller {

    fun fromTransport(tProfileResponse: TProfileResponse): UserProfile {

        val id = tProfileResponse.profile.id
        val firstName = tProfileResponse.profile.firstName
        val fullName = tProfileResponse.profile.fullName
        val memberships = fromTransport(tProfileResponse.profile.memberships)
        val marketingAnalysisConsent = getDomainConsent(tProfileResponse.profile.marketingAnalysisConsent)
        // Pilot membership is not read from the response, and determinePilotRTE always yields
        // true.
        val pilotRTE = determinePilotRTE()
        val features = fromTransport(tProfileResponse.profile.features)

        return UserProfile(id, firstName, fullName, memberships,
                marketingAnalysisConsent, pilotRTE, features)
    }

    /**
     * Any value other than the three known ones maps to UNKNOWN through the else branch.
     */
    private fun getDomainConsent(consent: TConsent): UserProfile.Consent =
            when (consent) {
                TConsent.ACCEPTED   ->  UserProfile.Consent.ACCEPTED
                TConsent.REJECTED   ->  UserProfile.Consent.REJECTED
                TConsent.UNDECIDED  ->  UserProfile.Consent.UNDECIDED
                else                ->  UserProfile.Consent.UNKNOWN
            }

    private fun determinePilotRTE(): Boolean? =
            when {
                else ->
                        true
            }


    /**
     * A null array yields an empty mutable list. Otherwise memberships keep their transport order.
     */
    private fun fromTransport(memberships: Array<TMembership>?): List<UserMembership> {

        val userMemberships = mutableListOf<UserMembership>()

        if (memberships != null) {

            for (membership in memberships) {

                userMemberships.add(fromTransport(membership))
            }
        }

        return userMemberships
    }

    private fun fromTransport(features: TFeatures?): Features {

        // This starts from a default Features, so a null input returns those defaults unchanged.
        val featuresDest = Features()

        if (features != null) {

            featuresDest.autoBadgeRTE = features.autoBadgeRTE
            featuresDest.seamlessTransitionToCoopWeb = features.seamlessTransitionToCoopWeb
            featuresDest.myOffersClickNudgeType = features.myOffersClickNudgeType

            // paymentFeature is only assigned when mobilePayment is present. Otherwise it keeps
            // the value set by Features().
            features.mobilePayment?.let { tFeaturePayment ->

                featuresDest.paymentFeature = toDomain(tFeaturePayment)
            }
        }

        return featuresDest
    }

    private fun toDomain(feature: TPaymentFeature): PaymentFeature {

        // The mapping is exhaustive with no else: each transport state goes to the domain state of
        // the same name. Receipts are passed through unchanged.
        val state =

                when (feature.state) {

                    TPaymentFeatureState.INACTIVE -> PaymentFeatureState.INACTIVE
                    TPaymentFeatureState.ENROLLED -> PaymentFeatureState.ENROLLED
                    TPaymentFeatureState.ACTIVE_ON_DEVICE -> PaymentFeatureState.ACTIVE_ON_DEVICE
                }

        val receipts =

                feature.receipts
        return PaymentFeature(state, receipts)
    }

    private fun fromTransport(membership: TMembership): UserMembership {

        // The expiry is stored as epoch milliseconds. For example, 300 seconds at now = 1,000,000
        // ms gives 1,300,000. Without a TTL it stays 0.
        val qrCodeTTL =

                if (membership.qrCodeTTLSeconds != null) {

                    System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(membership.qrCodeTTLSeconds.toLong())

                } else {

                    0L
                }

        val name = membership.name
        val number = membership.number
        val scanNumber = membership.scanNumber
        val pdf417 = membership.pdf417
        val qrCode = membership.qrCode

        return UserMembership(name, number, scanNumber, pdf417, qrCode, qrCodeTTL)
    }
}
