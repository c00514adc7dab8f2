/*
 * Serializable membership record. Its scanInfo getter picks which text goes into the barcode and
 * which format it is drawn in.
 */
package no.meldenia.members.domain

import android.os.Build

import java.io.Serializable

class UserMembership(
    val name: String,
    val number: String,
    private val scanNumber: String,
    var pdf417Json: String?,
    var qrCode: String?,
    var qrCodeTTL: Long = 0) : Serializable {

    val scanInfo: BarcodeScanInfo
        get() {
            val scanInfoString = when {

                // Below KitKat the scan number is always used. Otherwise pdf417Json wins when it
                // is present.
                Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT -> scanNumber
                else -> pdf417Json ?: scanNumber
            }

            // The format is chosen by value. A null pdf417Json, or one equal to scanNumber, gives
            // EAN_13. A differing pdf417Json gives PDF_417.
            val scanInfoFormat = when (scanInfoString) {

                scanNumber -> BarcodeScanInfo.Format.EAN_13
                else -> BarcodeScanInfo.Format.PDF_417
            }

            return BarcodeScanInfo(scanString = scanInfoString, scanFormat = scanInfoFormat)
        }
}
