/*
 * Holds one serializable response: a required result, plus an optional data string and error
 * detail strings that default to null.
 */
package no.meldenia.app2020.aera

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * Only result lacks a default, so decoding needs just result, and any omitted optional field
 * becomes null.
 */
@Keep
@Serializable
data class AeraResponse(
    var result: AeraResult,
    var errorCode: String? = null,
    var errorMessage: String? = null,
    var data: String? = null,
    var errorReason: String? = null,
    var errorTechnicalReason: String? = null,
    var errorSuggestion: String? = null
)
