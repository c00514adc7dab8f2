/*
 * Lists three device capabilities, kept by @Keep so code shrinking leaves their names intact.
 */
package no.meldenia.app2020.aera

import androidx.annotation.Keep

@Keep
enum class AeraDeviceCapability {
    biometricHw,
    biometric,
    appPin
}
