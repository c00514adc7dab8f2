/*
 * Serializable three-state consent value: accepted, rejected, or still undecided.
 */
package no.meldenia.app2020.app_extensions.domain

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
enum class Consent {
    ACCEPTED,
    REJECTED,
    UNDECIDED
}
