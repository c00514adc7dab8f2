/*
 * Binds one PurchaseSummaryLine to its layout. Name and price are always set, while the amount and
 * discount rows are hidden when null.
 */
package no.meldenia.members.payment.receipt

import android.view.View
import android.widget.TextView
import no.meldenia.members.R
import no.meldenia.members.domain.payment.PurchaseSummaryLine
import no.meldenia.members.view.list.ItemListAdapter

/**
 * One purchase line: name and price, with its amount and discount when it has them.
 */
class SummaryLineItem(private val line: PurchaseSummaryLine) : ItemListAdapter.Item {

    override val layoutId: Int = R.layout.receipt_summary_line_item

    override fun bind(view: View) {
        view.findViewById<TextView>(R.id.receiptLineName).text = line.name
        view.findViewById<TextView>(R.id.receiptLinePrice).text = line.price
        show(view.findViewById(R.id.receiptLineAmount), line.amount)
        show(view.findViewById(R.id.receiptLineDiscount), line.discount)
    }

    private fun show(textView: TextView, text: String?) {
        textView.text = text
        // Only null hides the row; an empty string still shows an empty row.
        textView.visibility = if (text == null) View.GONE else View.VISIBLE
    }
}
