/*
 * Binds a PurchaseSummary to the receipt's head layout. The total is always set, and each of the
 * four discount and benefit rows goes through show, which formats an amount that is present and
 * hides one that is absent.
 */
package no.meldenia.members.payment.receipt

import android.view.View
import android.widget.TextView
import no.meldenia.members.R
import no.meldenia.members.domain.payment.PurchaseSummary
import no.meldenia.members.view.list.ItemListAdapter

/**
 * The receipt's head row: the total and the discounts and benefits that the summary has (the
 * others are hidden).
 */
class SummaryHeaderItem(private val summary: PurchaseSummary) : ItemListAdapter.Item {

    override val layoutId: Int = R.layout.receipt_summary_header_item

    override fun bind(view: View) {
        view.findViewById<TextView>(R.id.receiptTotalSum).text = summary.totalSum
        show(view, R.id.receiptTotalDiscount, summary.totalDiscount)
        show(view, R.id.receiptMemberDiscount, summary.memberDiscount)
        show(view, R.id.receiptCouponDiscount, summary.couponDiscount)
        show(view, R.id.receiptTotalMemberBenefit, summary.totalMemberBenefit)
    }

    private fun show(view: View, id: Int, amount: String?) {
        val row = view.findViewById<TextView>(id)
        // A null amount leaves the row empty; otherwise the amount fills the
        // payment_receipt_amount string.
        row.text = amount?.let { row.context.getString(R.string.payment_receipt_amount, it) }
        row.visibility = if (amount == null) View.GONE else View.VISIBLE
    }
}
