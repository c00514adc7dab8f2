/*
 * Serializable request carrying an initialization mode and whether to run the full test.
 */
package no.meldenia.app2020.aera

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class CheckCompatibilityRequest(var initializationMode: AeraInitializationModeRequest, var runFullTest: Boolean)
