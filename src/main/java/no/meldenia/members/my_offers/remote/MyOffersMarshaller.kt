package no.meldenia.members.my_offers.remote

import kotlin.collections.emptyList
import no.meldenia.members.domain.Graphic
import no.meldenia.members.domain.offer.FloatingPointValue
import no.meldenia.members.domain.offer.MyOffer
import no.meldenia.members.domain.offer.MyOfferDealTag
import no.meldenia.members.domain.offer.MyOfferDealTagMainTag
import no.meldenia.members.domain.offer.MyOfferDetailsRelatedOffer
import no.meldenia.members.domain.offer.MyOffers
import no.meldenia.members.domain.offer.MyOffersSpecialCase
import no.meldenia.members.domain.offer.OfferAddon
import no.meldenia.members.domain.offer.OfferAddonType
import no.meldenia.members.domain.offer.OfferPriceType
import no.meldenia.members.transport.TFloatingPointValue
import no.meldenia.members.transport.TGraphic
import no.meldenia.members.transport.TMyOffer
import no.meldenia.members.transport.TMyOfferDealTag
import no.meldenia.members.transport.TMyOfferDealTagAddOn
import no.meldenia.members.transport.TMyOfferDealTagMainTag
import no.meldenia.members.transport.TMyOfferDetailsRelatedItems
import no.meldenia.members.transport.TMyOfferPriceType
import no.meldenia.members.transport.TMyOfferSpecialCase
import no.meldenia.members.transport.TMyOffersResponse

class MyOffersMarshaller {
  companion object {
    /**
     * chainId and emptyOffersText pass through unchanged; only the nested structures are
     * converted.
     */
    fun toDomain(tMyOffers: TMyOffersResponse): MyOffers {
      val specialCase = toDomain(tMyOffers.specialCase)
      val chainId = tMyOffers.chainId
      val emptyOffersText = tMyOffers.emptyOffersText
      val myOffers = toDomain(tMyOffers.myOffers)
      return MyOffers(specialCase, chainId, emptyOffersText, myOffers)
    }

    /**
     * A response without a special case keeps null, which MyOffersRequester handles like any
     * result that is not a control group.
     */
    private fun toDomain(specialCase: TMyOfferSpecialCase?): MyOffersSpecialCase? {
      if (specialCase == null) {
        return null
      }

      // Because this when is used as a value and has no else branch, a new transport enum value
      // would stop compilation until a branch is added.
      return when (specialCase) {
        TMyOfferSpecialCase.NOT_CONSENTED -> MyOffersSpecialCase.NOT_CONSENTED
        TMyOfferSpecialCase.NOT_ANALYZED -> MyOffersSpecialCase.NOT_ANALYZED
        TMyOfferSpecialCase.CONTROL_GROUP -> MyOffersSpecialCase.CONTROL_GROUP
      }
    }

    /**
     * Keeps the server's order, and an empty array gives an empty list.
     */
    private fun toDomain(tMyOffers: Array<TMyOffer>): List<MyOffer> {
      val myOffers = ArrayList<MyOffer>()
      tMyOffers.forEach { tMyOffer -> myOffers.add(toDomain(tMyOffer)) }
      return myOffers
    }

    private fun toDomain(tMyOffer: TMyOffer): MyOffer {
      val offerName = tMyOffer.name
      val dealDescription = tMyOffer.dealText
      val graphic = toDomain(tMyOffer.graphic)
      val memberOnly = tMyOffer.memberOnly
      val recycle = tMyOffer.recycle
      val dealTag = toDomain(tMyOffer.dealTag)
      val expirationDate = tMyOffer.expirationDate

      // These defaults stay in place when the offer has no details block.
      var offerDescription: String? = null
      var relatedOffers: List<MyOfferDetailsRelatedOffer> = emptyList()
      if (tMyOffer.details != null) {
        val details = tMyOffer.details
        relatedOffers = toDomain(details.relatedItems)
        offerDescription = details.description
      }

      // The arguments are positional and must match MyOffer's constructor order; offerDescription
      // and relatedOffers come only from details.
      return MyOffer(
          offerName,
          dealDescription,
          offerDescription,
          relatedOffers,
          graphic,
          dealTag,
          memberOnly,
          recycle,
          expirationDate,
          tMyOffer.expiryWarning
      )
    }

    /**
     * A null array gives an empty list, so callers need no null check before iterating.
     */
    private fun toDomain(relatedItems: Array<TMyOfferDetailsRelatedItems>?): List<MyOfferDetailsRelatedOffer> {
      if (relatedItems != null) {
        val myOfferDetailsRelatedOffers = ArrayList<MyOfferDetailsRelatedOffer>()
        relatedItems.forEach { items -> myOfferDetailsRelatedOffers.add(toDomain(items)) }
        return myOfferDetailsRelatedOffers
      }
      return emptyList()
    }

    private fun toDomain(tMyOfferDetailsRelatedItems: TMyOfferDetailsRelatedItems): MyOfferDetailsRelatedOffer {
      val name = tMyOfferDetailsRelatedItems.name
      val description = tMyOfferDetailsRelatedItems.description
      val graphic = toDomain(tMyOfferDetailsRelatedItems.graphic)
      return MyOfferDetailsRelatedOffer(name, description, graphic)
    }

    private fun toDomain(tGraphic: TGraphic): Graphic {
      val width = tGraphic.width
      val height = tGraphic.height
      val url = tGraphic.url
      return Graphic(width, height, url)
    }

    private fun toDomain(tMyOfferDealTag: TMyOfferDealTag): MyOfferDealTag {
      val addon = toDomain(tMyOfferDealTag.addOn)
      val mainTag = toDomain(tMyOfferDealTag.mainTag)
      return MyOfferDealTag(addon, mainTag)
    }

    // A present add-on is always an "X for" deal; a missing one maps to NONE.
    private fun toDomain(tOfferAddon: TMyOfferDealTagAddOn?): OfferAddon {
      var type = OfferAddonType.NONE
      var value: String? = null
      if (tOfferAddon != null) {
        value = tOfferAddon.value
        // The add-on's value is copied as is, even when the value itself is null.
        type = OfferAddonType.X_FOR
      }
      return OfferAddon(type, value)
    }

    private fun toDomain(tOfferPrice: TMyOfferDealTagMainTag): MyOfferDealTagMainTag {
      val type = toDomain(tOfferPrice.type)
      val value = toDomain(tOfferPrice.floatingPointValue)
      return MyOfferDealTagMainTag(type, value)
    }

    private fun toDomain(type: TMyOfferPriceType): OfferPriceType {
      return when (type) {
        TMyOfferPriceType.AMOUNT -> OfferPriceType.AMOUNT
        TMyOfferPriceType.PERCENTAGE -> OfferPriceType.PERCENTAGE
        TMyOfferPriceType.QUANTITY -> OfferPriceType.QUANTITY
      }
    }

    /**
     * The integer and fraction parts are copied as given, with no rounding or combining.
     */
    private fun toDomain(tFloatingPointValue: TFloatingPointValue): FloatingPointValue {
      return FloatingPointValue(tFloatingPointValue.integer, tFloatingPointValue.fraction)
    }
  }
}
