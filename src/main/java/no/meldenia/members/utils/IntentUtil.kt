/*
 * Holds key names and turns a drawable into PNG bytes.
 */
package no.meldenia.members.utils

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import java.io.ByteArrayOutputStream

object IntentUtil {
    val FONT_SIZE = "fontSize"
    val TEXT_COLOR = "color"
    val PADDING = "padding"

    private val HEIGHT = "height"


    fun createByteArrayFromDrawable(drawable: Drawable): ByteArray {
        val stream = ByteArrayOutputStream()
        // Throws ClassCastException unless the drawable is a BitmapDrawable; PNG is lossless, so
        // the quality value 100 has no effect.
        val bitmap = (drawable as BitmapDrawable).bitmap
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        return stream.toByteArray()
    }
}
