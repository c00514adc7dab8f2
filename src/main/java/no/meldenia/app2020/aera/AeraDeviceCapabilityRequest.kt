/*
 * Wraps a single AeraDeviceCapability in a serializable request, which kotlinx.serialization
 * encodes by constant name.
 */
package no.meldenia.app2020.aera

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
class AeraDeviceCapabilityRequest(
    var aeraDeviceCapability: AeraDeviceCapability
)
