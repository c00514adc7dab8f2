/*
 * Serializable request naming a file's path and MIME type for sharing.
 */
package no.meldenia.app2020.file_sharing

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class ShareFileRequest(
    val filePath: String,
    val mimeType: String
)
