/*
 * Defines the two sides of the My Offers screen: the actions the view asks of the presenter, and
 * the view operations the presenter drives.
 */
package no.meldenia.members.my_offers.offer

import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder

import no.meldenia.members.domain.offer.MyOffer
import no.meldenia.members.domain.offer.StoreChainType

interface MyOffersContract {

    interface MyOffersPresenter {
        fun bind()
        fun startFetchingOffers()
        fun decorateBrandingViews(selectedChainType: StoreChainType?)
        /**
         * In the implementation, fromMain goes into the chain selection launch intent, and
         * shouldForceFinish also finishes the current view after the launch.
         */
        fun onStartChainSelectionActivity(shouldForceFinish: Boolean, fromMain: Boolean)
        fun disposeDisposable()
        fun getSelectedChainType(): StoreChainType?
        fun shouldShowMenuItems(): Boolean
        fun onChainSelected(chainType: StoreChainType)
        fun hasChainSelection(): Boolean
        fun getChainColor(): Int
    }

    interface MyOffersView {
        fun onConsentMissing(spannable: SpannableStringBuilder)
        fun showOffers(myOffers: List<MyOffer>)
        fun onError(exception: Exception)
        fun decorateBackground(chainBrandingBackgroundColor: Int)
        /**
         * The background branding arrives as a Drawable, unlike the Int that decorateBackground
         * takes.
         */
        fun decorateToolbar(chainBrandingColor: Int, chainLogo: Drawable?, chainBrandingBackgroundColor: Drawable?)
        fun onStartNewActivityForResult(intent: Intent)
        fun showToolbarContent()
        fun onRequiredViewFinish()
        fun onStartNewActivity(intent: Intent)
        fun onHideProgressBar()
        fun onDisplayMessage(message: String?)
    }
}
