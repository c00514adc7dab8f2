/*
 * Inflates the promo_card_sgdt layout into itself during construction and assigns the five view
 * fields that PromoCardView.bind reads. A missing id or a different widget type in the layout
 * makes a cast throw while the card is being built.
 */
package no.meldenia.members.promo.card

import android.content.Context
import android.view.View
import android.widget.ImageView

import no.meldenia.members.R
import no.meldenia.members.utils.font.ProximaNovaButton
import no.meldenia.members.utils.font.ProximaNovaMediumTextView
import no.meldenia.members.utils.font.TiemposHeadlineMediumTextView

class SiDittPromoCardView(context: Context) : PromoCardView(context) {
    /**
     * Runs after the PromoCardView constructor, so every view field is assigned before any caller
     * can reach bind.
     */
    init {
        init()
    }

    fun init() {
        View.inflate(getContext(), R.layout.promo_card_sgdt, this)
        bindViews()
    }

    fun bindViews() {
        titleView = findViewById(R.id.promoCardtitleView) as TiemposHeadlineMediumTextView
        messageView =
            findViewById(R.id.promoCardMessageView) as ProximaNovaMediumTextView
        imageView = findViewById(R.id.promoCardImageView) as ImageView
        hideButton = findViewById(R.id.promoCardHideButton) as ProximaNovaButton
        actionButton =
            findViewById(R.id.promoCardActionButton) as ProximaNovaButton
    }
}
