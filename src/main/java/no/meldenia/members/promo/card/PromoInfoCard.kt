package no.meldenia.members.promo.card

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import no.meldenia.members.R

/**
 * A main-page card with a title, a text and two buttons (R.layout.promo_info_card), placed below
 * the promo message card. The main screen keeps one at a time.
 */
abstract class PromoInfoCard(context: Context, titleRes: Int, messageRes: Int) : LinearLayout(context) {

    init {
        View.inflate(context, R.layout.promo_info_card, this)
        findViewById<TextView>(R.id.promoInfoCardTitle).setText(titleRes)
        findViewById<TextView>(R.id.promoInfoCardMessage).setText(messageRes)
    }

    /**
     * Subclasses call this to wire the buttons. Until then, taps do nothing.
     */
    protected fun bindButtons(ok: () -> Unit, dismiss: () -> Unit) {
        findViewById<View>(R.id.promoInfoCardOkButton).setOnClickListener { ok() }
        findViewById<View>(R.id.promoInfoCardDismissButton).setOnClickListener { dismiss() }
    }

    fun hide() {
        // The card stays in the layout and only stops showing.
        visibility = View.GONE
    }
}
