/*
 * Holds a member's profile as an immutable serializable value: coop id, names, memberships,
 * analysis consent and a Features value.
 */
package no.meldenia.app2020.app_extensions.domain

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
class Profile(
    val coopId: Int,
    val firstName: String,
    val fullName: String,
    val memberships : List<Membership>,
    val analysisConsent : MemberConsent,
    val features : Features,
)
