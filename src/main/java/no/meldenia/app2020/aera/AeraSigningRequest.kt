/*
 * Carries a signing request's content, nonce, authentication flags and PIN mode together as one
 * serializable value.
 */
package no.meldenia.app2020.aera

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class AeraSigningRequest(
    var content: String,
    var nonce: String,
    var idSignUrl: String?, // TODO Skal ikke denne være required???
    var requireBiometricAuthentication: Boolean,
    var userInvolvedAuthentication: Boolean,
    var usingSheets: Boolean,
    var appPinMode: AeraAppPinMode
)
