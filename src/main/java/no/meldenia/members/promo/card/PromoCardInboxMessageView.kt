package no.meldenia.members.promo.card

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import no.meldenia.members.R

/**
 * The tip on the main page that a hidden promo card is kept in the message inbox; its button
 * tells the listener that the tip is dismissed. Hidden until shown.
 */
class PromoCardInboxMessageView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Null until setPresenter is called, so an earlier dismiss tap does nothing.
     */
    private var listener: PromoCardInboxMessageListener? = null

    init {
        View.inflate(context, R.layout.promo_inbox_tips_view, this)
        findViewById<View>(R.id.promoInboxTipsDismissButton).setOnClickListener { listener?.onDismissMessage() }
        // Starts hidden, and show makes it visible.
        visibility = View.GONE
    }

    fun setPresenter(listener: PromoCardInboxMessageListener) {
        this.listener = listener
    }

    fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }
}
