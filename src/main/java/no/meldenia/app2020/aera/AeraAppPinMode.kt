/*
 * Lists three app PIN modes; @Keep preserves these constant names through code shrinking.
 */
package no.meldenia.app2020.aera

import androidx.annotation.Keep

@Keep
enum class AeraAppPinMode {
    appPinNotSupported,
    appPinOnline,
    appPineOffline
}
