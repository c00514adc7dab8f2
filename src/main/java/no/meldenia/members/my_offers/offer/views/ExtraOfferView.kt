/*
 * Builds an offer card from the view_offer_prix layout and fills it from a MyOffer each time bind
 * runs. bind picks a members-only or extra price tag view and puts it in the live price tag
 * container. It then hands the card's views to the OfferView setup helpers, stores the offer data
 * on the view, and binds the deal info and deal tag. After the tag's first layout, a one-shot
 * layout listener shows an image copy of the tag in place of the live container.
 */
package no.meldenia.members.my_offers.offer.views

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.CardView
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import no.meldenia.members.R
import no.meldenia.members.domain.offer.MyOffer
import no.meldenia.members.my_offers.offer.config.OfferLayoutSchemeHelper
import no.meldenia.members.my_offers.offer.list.OfferClickListener
import no.meldenia.members.my_offers.offer.views.price_tag.ExtraPriceTagView
import no.meldenia.members.my_offers.offer.views.price_tag.MembersOnlyPriceTagView
import no.meldenia.members.my_offers.offer.views.price_tag.PriceTagView
import no.meldenia.members.utils.ViewTreeObserverCompat

class ExtraOfferView : OfferView {

    /**
     * Price tag from the latest bind; the layout listener reads this field rather than a local
     * copy, and the next bind replaces it.
     */
    private lateinit var extraPriceTagView: PriceTagView

    constructor(context: Context) : super(context) {
        init(context)
    }

    /**
     * Called from the constructor, so the layout ids that bind looks up with findViewById exist
     * before the first bind.
     */
    fun init(context: Context) {
        inflate(context, R.layout.view_offer_prix, this)
    }

    /**
     * Can run again on the same view with another offer; each call swaps the price tag and
     * registers a new layout listener.
     */
    fun bind(isDetailsView: Boolean, myOffer: MyOffer, offerClickListener: OfferClickListener) {
        calculateImageViewDimensions(
            imageView = findViewById<ImageView>(R.id.offerImageView),
            width = myOffer.dealGraphic.width,
            height = myOffer.dealGraphic.height
        )

        // On a repeat bind the old tag is removed first, otherwise each bind would leave one more
        // tag in the container.
        if (::extraPriceTagView.isInitialized) {
            findViewById<LinearLayout>(R.id.priceTagInnerContainer).removeView(extraPriceTagView)
        }
        // Members-only offers get their own tag, and every other offer uses the extra tag.
        extraPriceTagView = if (myOffer.memberOnly) {
            MembersOnlyPriceTagView(context)
        } else {
            ExtraPriceTagView(context)
        }

        // The live container has to be visible so the new tag gets measured and laid out, which
        // the listener below waits for.
        findViewById<LinearLayout>(R.id.priceTagInnerContainer).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.priceTagInnerContainer).addView(extraPriceTagView)

        initContainers(
            offerView = findViewById<CardView>(R.id.offerView),
            offerContainer = findViewById<ConstraintLayout>(R.id.offerContainer)
        )

        initPriceTagView(
            priceTagView = extraPriceTagView
        )

        initDealInfoViews(
            offerNameTextView = findViewById<TextView>(R.id.offerNameTextView),
            offerDescriptionTextView = findViewById<TextView>(R.id.offerDealTextView),
            offerImageView = findViewById<ImageView>(R.id.offerImageView)
        )

        setDetailsView(isDetailsView)
        // These values are stored before bindDealInfo and bindDealTag run, and neither call is
        // handed the offer directly.
        this.myOffer = myOffer
        this.offerClickListener = offerClickListener
        this.myOfferDealTagMainTag = myOffer.myOfferDealTag.dealTagMainTagMy
        this.offerPriceFormatter = myOffer.config.priceTagComponentGroupConfig.priceFormatter

        val priceTagComponentLayoutScheme = myOffer.config.priceTagComponentGroupConfig.componentLayoutScheme.priceTagComponentLayoutScheme
        // A null scheme leaves the previously stored scheme in place instead of clearing it.
        priceTagComponentLayoutScheme?.let {
            this.priceTagComponentLayoutScheme = it
        }

        bindDealInfo(
            isDetailsView = isDetailsView,
            offerNameTextView = findViewById<TextView>(R.id.offerNameTextView),
            offerDescriptionTextView = findViewById<TextView>(R.id.offerDealTextView),
            offerImageView = findViewById<ImageView>(R.id.offerImageView)
        )

        bindDealTag()

        // Fires after a layout pass; by then the tag has a size, so a bitmap can be taken from it.
        extraPriceTagView.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {

                    OfferLayoutSchemeHelper.adjustVerticalMargin(resources, findViewById<LinearLayout>(R.id.priceTagContainer))

                    findViewById<ImageView>(R.id.priceTagInnerContainerImage).setImageBitmap(
                        OfferLayoutSchemeHelper.convertToBitmap(extraPriceTagView, this)
                    )

                    // From here the card shows the image copy, and the live tag stays hidden until
                    // the next bind makes its container visible again.
                    findViewById<LinearLayout>(R.id.priceTagInnerContainer).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.priceTagInnerImageContainer).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.priceTagContainer).visibility = View.VISIBLE

                    // Removing itself keeps the swap to one run per bind, since global layout also
                    // fires on every later layout pass.
                    ViewTreeObserverCompat.removeOnGlobalLayoutListener(extraPriceTagView, this)
                }
            })
    }
}
