/*
 * Holds one purchase receipt as text: store, time, item lines and totals. Required fields default
 * to empty strings and optional amounts stay null; lines starts empty and is filled in place.
 */
package no.meldenia.members.domain.payment

import java.io.Serializable

class PurchaseSummary : Serializable {
    var storeName: String = ""
    var storeNumber: String = ""
    var dateTime: String = ""
    val lines: MutableList<PurchaseSummaryLine> = mutableListOf()
    var totalSum: String = ""
    var purchaseReturn: String? = null
    var scanCode: String? = null
    var totalMemberBenefit: String? = null
    var couponDiscount: String? = null
    var subTotalDiscount: String? = null
    var coopMastercard: String? = null
    var memberDiscount: String? = null
    var totalDiscount: String? = null
}
