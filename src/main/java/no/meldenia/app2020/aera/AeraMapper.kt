package no.meldenia.app2020.aera

import aera.auth.AuthenticationMode
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * The JSON of the identity SDK's Flutter channel: replies out, requests in.
 */
object AeraMapper {

    private val json = Json { ignoreUnknownKeys = true }

    @JvmStatic
    fun serialize(response: AeraResponse): String = json.encodeToString(response)

    @JvmStatic
    fun parseAuthRequest(text: String): AuthRequest = json.decodeFromString(text)

    @JvmStatic
    fun parseSigningRequest(text: String): AeraSigningRequest = json.decodeFromString(text)

    @JvmStatic
    fun parseCheckCompatibilityRequest(text: String): CheckCompatibilityRequest = json.decodeFromString(text)

    @JvmStatic
    fun parseDeviceCapabilityRequest(text: String): AeraDeviceCapabilityRequest = json.decodeFromString(text)

    /** The request's mode names are the SDK's own. */
    @JvmStatic
    fun toAuthenticationMode(mode: AeraInitializationModeRequest): AuthenticationMode =
        AuthenticationMode.valueOf(mode.name)
}
