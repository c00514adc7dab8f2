/*
 * Groups a production flag, identity module URL and initialization mode into one serializable
 * authentication request.
 */
package no.meldenia.app2020.aera

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class AuthRequest(var production: Boolean, var identityModuleUrl: String, var initializationMode: AeraInitializationModeRequest)
