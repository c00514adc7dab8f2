/*
 * Bundles an offer with its transition views; the wrapper, shared image and name are public, while
 * the description view and visibility updater are private.
 */
package no.meldenia.members.my_offers.offer.views

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import no.meldenia.members.domain.offer.MyOffer

class OfferTransitionPackage(
        val myOffer: MyOffer,
        val wrapper: View,
        val sharedImageView: ImageView,
        val offerNameTextView: TextView,
        private val offerDescriptionTextView: TextView,
        private val priceTagVisibilityUpdater: OfferPriceTagVisibilityUpdater
)
