/*
 * Lists six outcome kinds, used as the required result field of AeraResponse.
 */
package no.meldenia.app2020.aera

import androidx.annotation.Keep

@Keep
enum class AeraResult {
    Success,
    Error,
    ReAuth,
    CanceledByUser,
    NotCompatible,
    NotSecure
}
