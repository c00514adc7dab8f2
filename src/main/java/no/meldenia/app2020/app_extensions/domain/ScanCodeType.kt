/*
 * Lists the two barcode formats a ScanCode can carry: QR and EAN-13.
 */
package no.meldenia.app2020.app_extensions.domain

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
enum class ScanCodeType {
    QR,
    EAN13
}
