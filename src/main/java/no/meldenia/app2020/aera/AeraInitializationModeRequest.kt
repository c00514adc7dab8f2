/*
 * Lists five initialization modes that a request can name; @Keep preserves each constant's name
 * through code shrinking.
 */
package no.meldenia.app2020.aera

import androidx.annotation.Keep

@Keep
enum class AeraInitializationModeRequest {
    RequireBiometricAuthentication,
    PreferBiometricAuthentication,
    DualModeAuthentication,
    RequireSecureLockScreenAuthentication,
    RequireBiometricOrAppPinAuthentication
}
