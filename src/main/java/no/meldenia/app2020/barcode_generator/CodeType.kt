/*
 * Lists the barcode formats a generate request can select, one per constant.
 */
package no.meldenia.app2020.barcode_generator

import androidx.annotation.Keep

@Keep
enum class CodeType {
    pdf_417,
    qr_code,
    code_128,
    ean_13,
}
