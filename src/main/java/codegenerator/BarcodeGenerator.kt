package codegenerator

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import no.meldenia.app2020.barcode_generator.CodeType
import no.meldenia.app2020.barcode_generator.GenerateCodeRequest
import no.meldenia.app2020.barcode_generator.QRCodeErrorCorrectionLevel

/**
 * Draws a QR code or barcode with ZXing: the request's content, size and colours, and the encoder
 * hints given (EncodeHintType keys). A request's QR error correction applies when the hints set
 * none.
 */
object BarcodeGenerator {

    fun generate(request: GenerateCodeRequest, options: Map<Any, Any>): Bitmap {
        val hints = HashMap<EncodeHintType, Any>()
        options.forEach { (key, value) -> if (key is EncodeHintType) hints[key] = value }
        val level = request.qrCodeCorrectionLevel
        if (request.type == CodeType.qr_code && level != null && !hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
            hints[EncodeHintType.ERROR_CORRECTION] = errorCorrection(level)
        }

        val matrix = MultiFormatWriter().encode(request.content, format(request.type), request.widthPixels, request.heightPixels, hints)
        val onColor = request.onColor?.toInt() ?: Color.BLACK
        val offColor = request.offColor?.toInt() ?: Color.WHITE
        val pixels = IntArray(matrix.width * matrix.height)
        for (y in 0 until matrix.height) {
            for (x in 0 until matrix.width) {
                pixels[y * matrix.width + x] = if (matrix.get(x, y)) onColor else offColor
            }
        }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }

    private fun format(type: CodeType): BarcodeFormat = when (type) {
        CodeType.pdf_417 -> BarcodeFormat.PDF_417
        CodeType.qr_code -> BarcodeFormat.QR_CODE
        CodeType.code_128 -> BarcodeFormat.CODE_128
        CodeType.ean_13 -> BarcodeFormat.EAN_13
    }

    private fun errorCorrection(level: QRCodeErrorCorrectionLevel): ErrorCorrectionLevel = when (level) {
        QRCodeErrorCorrectionLevel.low -> ErrorCorrectionLevel.L
        QRCodeErrorCorrectionLevel.medium -> ErrorCorrectionLevel.M
        QRCodeErrorCorrectionLevel.quartile -> ErrorCorrectionLevel.Q
        QRCodeErrorCorrectionLevel.high -> ErrorCorrectionLevel.H
    }
}
