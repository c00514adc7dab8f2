/*
 * Describes one code to scan: its format, encoded value, a coopay flag, an optional lifetime in
 * seconds and an optional info card.
 */
package no.meldenia.app2020.app_extensions.domain

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
class ScanCode(
    val type : ScanCodeType,
    val value : String,
    val coopay : Boolean,
    val valueTTLSeconds : Int?,
    val infoCard : InfoCard?
)
