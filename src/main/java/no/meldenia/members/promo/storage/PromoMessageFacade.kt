/*
 * Wraps PromoMessageStore to read and persist promo messages, one latest-card slot and a
 * first-card-hidden flag. Saved messages of type CARD also replace the latest card. Volatile
 * messages only replace the latest card and are never added to the stored list.
 */
package no.meldenia.members.promo.storage

import android.content.Context

import no.meldenia.members.domain.PromoMessage

class PromoMessageFacade(context: Context) {
    private val promoMessageStore: PromoMessageStore = PromoMessageStore(context)

    fun getPromoMessages(): List<PromoMessage> = promoMessageStore.getPromoMessages()

    fun isFirstCardHidden(): Boolean = promoMessageStore.isFirstCardHidden()

    fun getLatestPromoMessage(): PromoMessage? = promoMessageStore.getLatestPromoMessageCard()

    /**
     * The CARD check runs before persisting, so a card message ends up both in the latest-card
     * slot and in the stored list, while other types go only to the list.
     */
    fun savePromoMessage(promoMessage: PromoMessage) {
        if (PROMO_TYPE_CARD == promoMessage.promotionType) {
            updateLatestPromoMessageCard(promoMessage)
        }
        promoMessageStore.persistPromoMessages(promoMessage)
    }

    fun saveVolatilePromoMessage(promoMessage: PromoMessage) {
        updateLatestPromoMessageCard(promoMessage)
    }

    private fun updateLatestPromoMessageCard(promoMessage: PromoMessage) {
        promoMessageStore.updateLatestPromoMessageCard(promoMessage)
    }

    fun deleteLatestPromoMessageCard() {
        promoMessageStore.deleteLatestPromoMessageCard()
    }

    fun deletePromoMessage(id: String) {
        promoMessageStore.deletePromoMessage(id)
    }

    fun setFirstCardHidden() {
        promoMessageStore.setFirstCardBeenHidden()
    }

    companion object {
        const val PROMO_TYPE_CARD = "CARD"
    }
}
