/*
 * Serializable pairing of a text string with a Link.
 */
package no.meldenia.app2020.app_extensions.domain

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
class Action(val text: String, val link: Link)
