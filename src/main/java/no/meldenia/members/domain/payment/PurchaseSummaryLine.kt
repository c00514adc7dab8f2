/*
 * One receipt line as text; amount and discount stay null when absent.
 */
package no.meldenia.members.domain.payment

import java.io.Serializable

class PurchaseSummaryLine : Serializable {
    var name: String = ""
    var price: String = ""
    var amount: String? = null
    var discount: String? = null
}
