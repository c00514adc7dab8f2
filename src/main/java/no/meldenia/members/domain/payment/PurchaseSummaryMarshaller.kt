/*
 * Turns a transport purchase summary into the domain PurchaseSummary. The store name, store
 * number, time, total and line name and price fall back to an empty string when missing; every
 * other value is copied as it is. Each transport line becomes one PurchaseSummaryLine, in the same
 * order.
 */
package no.meldenia.members.domain.payment

import no.meldenia.members.transport.TPurchaseSummary

object PurchaseSummaryMarshaller {

    fun fromTransport(summary: TPurchaseSummary): PurchaseSummary = PurchaseSummary().apply {
        storeName = summary.storeName ?: ""
        storeNumber = summary.storeNumber ?: ""
        dateTime = summary.dateTime ?: ""
        totalSum = summary.totalSum ?: ""
        // These values get no fallback, so whatever the transport holds, null included, passes
        // through unchanged.
        purchaseReturn = summary.purchaseReturn
        scanCode = summary.scanCode
        totalMemberBenefit = summary.totalMemberBenefit
        couponDiscount = summary.couponDiscount
        subTotalDiscount = summary.subTotalDiscount
        coopMastercard = summary.coopMastercard
        memberDiscount = summary.memberDiscount
        totalDiscount = summary.totalDiscount
        // A missing lines list adds nothing; the new lines are appended to the list that
        // PurchaseSummary starts with.
        summary.lines?.forEach { line ->
            lines.add(PurchaseSummaryLine().apply {
                name = line.name ?: ""
                price = line.price ?: ""
                amount = line.amount
                discount = line.discount
            })
        }
    }
}
