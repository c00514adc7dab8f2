/*
 * Serializable card content with a required message and an optional subject and action.
 */
package no.meldenia.app2020.app_extensions.domain

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
class InfoCard(
    val subject: String?,
    val message: String,
    val action: Action?
)
