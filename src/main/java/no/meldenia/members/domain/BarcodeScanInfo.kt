/*
 * Pairs barcode text with the format it is drawn in.
 */
package no.meldenia.members.domain

class BarcodeScanInfo(val scanString: String, val scanFormat: Format) {
    enum class Format {
        PDF_417,
        EAN_13
    }
}
