/*
 * Implements the My Offers presenter and creates its MyOffersModel in bind, which must run before
 * any other call. Callbacks from the model come back here and become view calls. These brand the
 * toolbar for the chain, show the offers or an empty message, and launch the chain selection,
 * consent or store offers activities, finishing this screen where required.
 */
package no.meldenia.members.my_offers.offer

import android.content.Context
import android.text.SpannableStringBuilder

import no.meldenia.members.R
import no.meldenia.members.consent.ConsentActivity
import no.meldenia.members.domain.offer.MyOffer
import no.meldenia.members.domain.offer.StoreChainType
import no.meldenia.members.my_offers.ChainSelectionActivity
import no.meldenia.members.my_offers.OfferResourceProvider
import no.meldenia.members.store.StoreOffersActivity
import no.meldenia.members.utils.text.SpannableBuilder

import android.support.v4.content.ContextCompat

class MyOffersPresenter(val context: Context, val view: MyOffersContract.MyOffersView): MyOffersContract.MyOffersPresenter {

    /**
     * Held as a field so the same lambda serves as the click action of the consent text.
     */
    private val startConsentActivityAction: () -> Unit = {
        view.onStartNewActivity(ConsentActivity.createIntent(context))
    }
    private lateinit var model: MyOffersModel

    override fun bind() {
        model = MyOffersModel(context, this)
    }

    override fun startFetchingOffers() {
        model.startFetchingOffers()
    }

    fun onMyOffersFetched(myOffers: List<MyOffer>) {
        decorateBrandingViews(model.getSelectedChainType())
        view.onHideProgressBar()
        view.showOffers(myOffers)
    }

    override fun decorateBrandingViews(selectedChainType: StoreChainType?) {
            // The brand colour resource is used twice: once resolved as a colour, and once loaded
            // as a drawable for the toolbar background.
            val chainBrandingColor = ContextCompat.getColor(context, OfferResourceProvider.getBrandColorResIdForType(selectedChainType))
            val chainBrandingBackgroundColor = ContextCompat.getDrawable(context, OfferResourceProvider.getBrandColorResIdForType(selectedChainType))
            val chainLogo = ContextCompat.getDrawable(context, OfferResourceProvider.getToolbarImageResIdForType(selectedChainType))

            view.decorateToolbar(chainBrandingColor, chainLogo, chainBrandingBackgroundColor)
            // Passes the colour resource id itself, not a resolved colour value.
            view.decorateBackground(OfferResourceProvider.getColorResIdForType(selectedChainType))

            view.showToolbarContent()
    }

    fun onUnknownChain() {
        view.onHideProgressBar()
        // Forces a finish and passes fromMain true, whereas the model's null-chain-id path passes
        // false.
        onStartChainSelectionActivity(true, true)
    }

    fun onError(exception: Exception) {
        view.onError(exception)
        // Shows the toolbar content without calling decorateBrandingViews first.
        view.showToolbarContent()
    }

    fun onDisplayOffersMessage(emptyOffersText: String?) {
        view.onDisplayMessage(emptyOffersText)
    }

    override fun onStartChainSelectionActivity(shouldForceFinish: Boolean, fromMain: Boolean) {
        view.onStartNewActivityForResult(ChainSelectionActivity.createLaunchIntent(context, fromMain))

        if (shouldForceFinish) {
            view.onRequiredViewFinish()
        }
    }

    fun onUserInControlGroup() {
        view.onStartNewActivity(StoreOffersActivity.createIntent(context, false))
        view.onRequiredViewFinish()
    }

    override fun disposeDisposable() {
        model.disposeDisposable()
    }

    fun showConsentMissing() {
        var clickActionDescription = context.getString(R.string.my_offers_consent_missing_click_action)
        var description = context.getString(R.string.my_offers_consent_missing_description)

        val resultString = createConsentMissingSpannable(description, clickActionDescription)

        view.onConsentMissing(resultString)
    }

    fun showNotAnalyzed() {
    }
    
    private fun createConsentMissingSpannable(description: String, clickActionDescription: String): SpannableStringBuilder {
        // The click-action part is marked bold and underlined and given
        // startConsentActivityAction, which opens ConsentActivity.
        return SpannableBuilder(description).setSpannablePart(clickActionDescription).setSpannablePartBold().setSpannablePartUnderlined().setClickAction(startConsentActivityAction).build()
    }

    override fun getSelectedChainType() = model.getSelectedChainType()

    override fun onChainSelected(chainType: StoreChainType) {
        // Only recolours the views. The model's selected chain stays unchanged, and so do
        // getSelectedChainType and getChainColor.
        decorateBrandingViews(chainType)
    }

    override fun hasChainSelection() = getSelectedChainType() != null

    override fun getChainColor() = ContextCompat.getColor(context, OfferResourceProvider.getBrandColorResIdForType(getSelectedChainType()))

    override fun shouldShowMenuItems(): Boolean {
        // hasPrefChain reads membershipNumber, so it needs startFetchingOffers to have run; once a
        // result has arrived, the short-circuit skips it.
        if (model.hasFetchedOffers() || model.hasPrefChain()) {
            return true
        }

        return false
    }
}
