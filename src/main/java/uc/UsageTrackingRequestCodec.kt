package uc

import kotlinx.serialization.json.Json
import no.meldenia.app2020.usage_tracking.SetAnalyticsUserIdRequest
import no.meldenia.app2020.usage_tracking.SetAnalyticsUserPropertyRequest
import no.meldenia.app2020.usage_tracking.TrackEventRequest
import no.meldenia.app2020.usage_tracking.TrackScreenRequest
import no.meldenia.app2020.usage_tracking.UpdateAnalyticsUserPropertiesRequest

/**
 * Decodes the JSON requests that Flutter sends on its channels.
 */
object UsageTrackingRequestCodec {
    /**
     * The default Json throws a SerializationException on malformed text and on keys the request
     * class doesn't declare. Nothing here catches it, so the caller gets it.
     */
    fun decodeTrackEventRequest(json: String): TrackEventRequest =
        Json.decodeFromString(TrackEventRequest.serializer(), json)

    fun decodeTrackScreenRequest(json: String): TrackScreenRequest =
        Json.decodeFromString(TrackScreenRequest.serializer(), json)

    fun decodeSetAnalyticsUserIdRequest(json: String): SetAnalyticsUserIdRequest =
        Json.decodeFromString(SetAnalyticsUserIdRequest.serializer(), json)

    fun decodeSetAnalyticsUserPropertyRequest(json: String): SetAnalyticsUserPropertyRequest =
        Json.decodeFromString(SetAnalyticsUserPropertyRequest.serializer(), json)

    fun decodeUpdateAnalyticsUserPropertiesRequest(json: String): UpdateAnalyticsUserPropertiesRequest =
        Json.decodeFromString(UpdateAnalyticsUserPropertiesRequest.serializer(), json)
}
