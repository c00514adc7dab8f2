package no.meldenia.members.promo.card

import android.content.Context
import no.meldenia.members.R

/**
 * The card that offers mobile payment on the main page; withPin names the PIN in its text.
 */
class PromoDialogCard(context: Context) : PromoInfoCard(context, R.string.promo_dialog_card_title, R.string.promo_dialog_card_message) {

    fun setActions(ok: () -> Unit, dismiss: () -> Unit, withPin: Boolean) {
        bindButtons(ok, dismiss)
        // The PIN text replaces the default message set by PromoInfoCard. With false, the default
        // stays.
        if (withPin) {
            findViewById<android.widget.TextView>(R.id.promoInfoCardMessage).setText(R.string.promo_dialog_card_message_pin)
        }
    }
}
