/*
 * Renders a member's scan string as a barcode image inside this image view. setScanNumber hands
 * the scan info to generateBarcode, which maps a PDF417 format to ZXing's PDF417 and treats any
 * other format as EAN-13, picking the matching writer. encodeBitmap asks that writer for a bit
 * matrix sized from dp values, then copies it pixel by pixel into an ARGB bitmap. Any failure
 * while encoding is logged and yields null, so the view keeps whatever image it showed before.
 */
package no.meldenia.members.membercard.view

import android.content.Context
import android.graphics.Bitmap
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

import com.tortevio.aquarius.utils.DisplayUtils
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.Writer
import com.google.zxing.oned.EAN13Writer
import com.google.zxing.pdf417.PDF417Writer

import no.meldenia.members.domain.BarcodeScanInfo
import no.meldenia.members.utils.CoopLogger

class BarCodeView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {

    companion object {
        private const val BLACK = -0x1000000
        private const val WHITE = -0x1
    }

    fun setScanNumber(scanInfo: BarcodeScanInfo) {
        val bitmap = generateBarcode(scanInfo)
        if (bitmap != null) {
            setImageBitmap(bitmap)
        }
    }

    private fun generateBarcode(info: BarcodeScanInfo) : Bitmap? {
        val scanString  = info.scanString
        val barcodeFormat = when(info.scanFormat) {
            BarcodeScanInfo.Format.PDF_417 -> BarcodeFormat.PDF_417
            else -> BarcodeFormat.EAN_13
        }
        val writer = when(barcodeFormat) {
            BarcodeFormat.PDF_417 -> PDF417Writer()
            else -> EAN13Writer()
        }
        // Catching Throwable also covers ZXing rejecting the content, such as an EAN-13 string of
        // the wrong length or with non-digit characters.
        return try {
            encodeBitmap(writer, scanString, barcodeFormat)
        } catch (e: Throwable) {
            CoopLogger().e("Unable to generate membership barcode", e)
            null
        }
    }

    private fun encodeBitmap(writer: Writer, contents: String, format: BarcodeFormat) : Bitmap {
        val width = DisplayUtils.dpToPixels(resources, 250)
        val height = DisplayUtils.dpToPixels(resources, 40)
        // PDF417 height follows the width to keep a fixed aspect ratio
        val result = writer.encode(contents, format, width, if (format == BarcodeFormat.PDF_417) (width / 4.275).toInt() else height, createHints())

        val resultWidth = result.width
        val resultHeight = result.height
        // Row-major layout: pixel (x, y) sits at y * resultWidth + x, which setPixels reads back
        // with a stride of resultWidth.
        val pixels = IntArray(resultWidth * resultHeight)

        for (y in 0 until resultHeight) {
            val offset = y * resultWidth

            for (x in 0 until resultWidth) {
                pixels[offset + x] = if (result.get(x, y)) BLACK else WHITE
            }
        }

        val bitmap = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, resultWidth, 0, 0, resultWidth, resultHeight)

        return bitmap
    }

    private fun createHints() : Map<EncodeHintType, Any> {
        val hintMap = hashMapOf<EncodeHintType, Any>()
        // MARGIN sets the quiet zone ZXing adds around the symbol, here taken from a 0 dp
        // conversion.
        hintMap[EncodeHintType.MARGIN] = DisplayUtils.dpToPixels(resources, 0)
        return hintMap
    }
}
