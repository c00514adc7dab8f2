/*
 * Lists the QR error-correction levels a request may pick, from lowest to highest.
 */
package no.meldenia.app2020.barcode_generator

import androidx.annotation.Keep

@Keep
enum class QRCodeErrorCorrectionLevel {
    low,
    medium,
    quartile,
    high
}
