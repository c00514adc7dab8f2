package no.meldenia.members.domain

import android.content.Context

import com.crashlytics.android.Crashlytics
import com.tortevio.aquarius.utils.CollectionUtils

import java.io.Serializable

import no.meldenia.members.domain.features.Features
import no.meldenia.members.domain.features.PaymentFeature
import no.meldenia.members.domain.features.PaymentFeatureState
import no.meldenia.members.membercard.storage.MembershipPersistor
import no.meldenia.members.utils.StringUtils

class UserProfile(
        val profileId: String,
        val firstName: String?,
        val fullName: String,
        val memberships: List<UserMembership>,
        val marketingAnalysisConsent: Consent,
        val pilotRTE: Boolean?,
        allFeatures: Features) : Serializable {

    private var storedFeatures: Features? = allFeatures
    /**
     * Never null to callers; a missing value is replaced by an empty Features once and then
     * reused.
     */
    val features: Features
        get() {
            if (storedFeatures == null) {
                storedFeatures = Features()
            }

            return storedFeatures!!
        }

    enum class Consent {

        ACCEPTED,
        REJECTED,
        UNDECIDED,
        UNKNOWN
    }

    /**
     * A null pilot flag counts as taking part in the pilot.
     */
    val isPartOfRtePilot: Boolean
        get() {
            if (pilotRTE == null) {
                return true
            }

            return pilotRTE
        }

    fun hasMemberships(): Boolean = memberships.isNotEmpty()

    fun hasMultipleMemberships(): Boolean = memberships.size > 1

    fun hasActiveMobilePayFeature(): Boolean =
            features.paymentFeature?.state == PaymentFeatureState.ACTIVE_ON_DEVICE

    /**
     * Matches on exact number first, then on both numbers after removeCurlyBracketsUmlaut, so
     * differently encoded forms still match.
     */
    fun getMembershipByNumber(number: String): UserMembership? {
        if (CollectionUtils.isEmpty(memberships)) {
            return null
        }

        return memberships.firstOrNull {
            it.number.equals(number) ||
            StringUtils.removeCurlyBracketsUmlaut(it.number).equals(StringUtils.removeCurlyBracketsUmlaut(number))
        }
    }

    fun hasMembershipNumber(number: String): Boolean {
        return memberships.any lambda@{
            // The return false here leaves the whole method, not just this element, so later
            // memberships are never checked after a null number.
            if (it.number == null) {
                Crashlytics.log("Number of memberships = " + memberships.size)
                Crashlytics.log("Argument membership number = " + number)
                Crashlytics.log("This membership name = " + it.name)
                Crashlytics.log("This membership number = " + it.number)
                val exception = NullPointerException("Membership number is null")
                Crashlytics.logException(exception)
                return false
            }
            // Exact match only, unlike getMembershipByNumber, which also compares normalised
            // numbers.
            return@lambda when (it.number) {
                number -> {
                    true
                }
                else -> false
            }
        }
    }

    /**
     * Returns null when no active number is stored or it matches no membership.
     */
    fun getActiveMembership(context: Context): UserMembership? {
        val memberCardPrefs = MembershipPersistor(context)
        val activeMembershipNumber = memberCardPrefs.getSelectedMembershipNumber()

        return activeMembershipNumber?.let {
            getMembershipByNumber(it)
        }
    }
}
