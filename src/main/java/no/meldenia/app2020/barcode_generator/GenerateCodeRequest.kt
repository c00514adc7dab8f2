/*
 * Holds one code-generation request: pixel size, text to encode, barcode format, and optional
 * colors and QR correction level.
 */
package no.meldenia.app2020.barcode_generator

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class GenerateCodeRequest(
    val widthPixels: Int,
    val heightPixels: Int,
    val content: String,
    val type: CodeType,
    val onColor: Long?,
    val offColor: Long?,
    val qrCodeCorrectionLevel: QRCodeErrorCorrectionLevel?
)
