package no.meldenia.members.promo.card

import android.content.Context
import no.meldenia.members.R

/**
 * The card that points to the mobile payment user guide.
 */
class UserGuideCard(context: Context) : PromoInfoCard(context, R.string.user_guide_card_title, R.string.user_guide_card_message) {

    /**
     * Passes both click actions on to bindButtons, ok first, then dismiss.
     */
    fun setActions(ok: () -> Unit, dismiss: () -> Unit) = bindButtons(ok, dismiss)
}
