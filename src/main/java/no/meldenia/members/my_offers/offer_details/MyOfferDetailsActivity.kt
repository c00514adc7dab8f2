/*
 * Shows the detail screen for one offer passed in through the launching intent. It reads the
 * serialized offer and a price-symbol image given as bytes, then fills the header image, the
 * texts, an optional last-day banner and a two-column grid of related offers, and finally
 * positions the price tag. The order in onCreate matters: populateOffer must run before
 * setupPriceTag, because the price tag's negative top margin uses the scaled bitmap height that
 * populateOffer computes. While the user scrolls, a hidden toolbar that mirrors the offer name and
 * price image is shown past a height threshold and hidden again below it. Both close buttons go
 * through onBackPressed, which also hides the floating close button with an animation.
 */
package no.meldenia.members.my_offers.offer_details

import android.annotation.TargetApi
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import com.squareup.picasso.Picasso
import no.meldenia.members.R
import no.meldenia.members.AppIds.ViewIds
import no.meldenia.members.analytics.UsageTrackerFacade
import no.meldenia.members.domain.offer.MyOffer
import no.meldenia.members.domain.offer.MyOfferDetailsRelatedOffer
import no.meldenia.members.domain.offer.StoreChainType
import no.meldenia.members.my_offers.DetailSharedElementEnterCallback
import no.meldenia.members.my_offers.offer.list.OffersItemDecoration
import no.meldenia.members.my_offers.offer_details.list.RelatedOffersAdapter
import com.tortevio.aquarius.utils.DisplayUtils
import no.meldenia.members.utils.font.ProximaNovaMediumTextView
import no.meldenia.members.utils.font.ProximaNovaTextView

class MyOfferDetailsActivity : AppCompatActivity(), View.OnClickListener, ViewTreeObserver.OnScrollChangedListener {

    /**
     * Guards the hide branch in onScrollChanged, so hide() runs once when scrolling back below the
     * threshold and not on every scroll event.
     */
    private var actionBarShown = false
    /**
     * Assigned in populateOffer; any earlier read, such as from setupPriceTag, would throw, which
     * is why populateOffer comes first in onCreate.
     */
    private lateinit var myOffer: MyOffer
    private lateinit var animShow: Animation
    private lateinit var animHide: Animation
    /**
     * Scaled price-symbol dimensions, zero until populateOffer runs; a 40x60 bitmap becomes 60x90.
     */
    private var scaledHeight: Int = 0
    private var scaledWidth: Int = 0
    /**
     * Applied to both dimensions and truncated by toInt, so (41 * 1.5).toInt() gives 61.
     */
    private val scaleFactor = 1.5

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.offer_detail_view)

        // Raises these views within their parent's drawing order so they draw above the header
        // image they overlap.
        findViewById<ImageView>(ViewIds.closeDetailsButton).bringToFront()

        findViewById<ConstraintLayout>(ViewIds.priceTagContainer).bringToFront()

        setupWindowFlags()

        setupToolbar()

        // The companion object exposes these names through public getters, so another screen can
        // use identical values for the shared-element match.
        ViewCompat.setTransitionName(findViewById<ImageView>(ViewIds.priceTagInnerContainerImage), priceTagTransitionName)
        ViewCompat.setTransitionName(findViewById<ImageView>(ViewIds.offerImageView), imageTransitionName)
        ViewCompat.setTransitionName(findViewById<ImageView>(ViewIds.offerImageView), imageTransitionName)
        ViewCompat.setTransitionName(findViewById<ProximaNovaTextView>(ViewIds.offerNameTextView), nameTransitionName)
        setupListeners()

        // Both animations are loaded once: animShow plays right away and animHide plays in
        // onBackPressed.
        animShow = AnimationUtils.loadAnimation(this, R.anim.view_show)
        animHide = AnimationUtils.loadAnimation(this, R.anim.view_hide)

        // Ação do close button
        findViewById<ImageView>(ViewIds.closeDetailsButton).visibility = View.VISIBLE
        findViewById<ImageView>(ViewIds.closeDetailsButton).startAnimation(animShow)

        populateOffer()
        setupSharedElements()
        setupPriceTag()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen reports another screen view.
        UsageTrackerFacade(this).trackScreenView("MinKundeavis tilbudsdetalj", true)
    }

    private fun setupListeners() {
        findViewById<ImageView>(ViewIds.closeDetailsButton).setOnClickListener(this)
        // The observer fires for scroll changes anywhere in the view tree, so onScrollChanged
        // re-reads scrollY from this scroll view itself.
        findViewById<NestedScrollView>(ViewIds.scrollView).viewTreeObserver.addOnScrollChangedListener(this)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        // The toolbar starts hidden and only appears after the content scrolls past the header.
        supportActionBar?.hide()
        findViewById<ImageView>(ViewIds.toolbarCloseDetailsButton).setOnClickListener(this)
    }

    private fun setupWindowFlags() {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Clearing FORCE_NOT_FULLSCREEN removes the flag that would otherwise keep the status bar
        // visible despite FLAG_FULLSCREEN.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
    }

    override fun onScrollChanged() {
        val nestedScrollView = findViewById<NestedScrollView>(ViewIds.scrollView)
        // Example: a 56 px action bar, a 300 px image container and an 80 px price tag give a
        // threshold of 56 + 300 + 40 = 396; scrollY 400 shows the bar, and scrolling back to 396
        // or less hides it once.
        if (isScrolledPastThreshold(nestedScrollView.scrollY)) {
            // show() is called on every scroll event above the threshold; only hiding is guarded
            // by the flag.
            supportActionBar?.show()
            actionBarShown = true
        } else if (actionBarShown) {
            actionBarShown = false
            supportActionBar?.hide()
        }
    }

    fun isScrolledPastThreshold(scrollY: Int) = scrollY > getScrollThreshold()

    /**
     * Recomputed on each scroll event from live view heights; before the first layout both heights
     * are zero, so the threshold equals the action bar height.
     */
    private fun getScrollThreshold(): Int {
        val tv = TypedValue()
        // Resolves the theme's actionBarSize attribute to a dimension resource id, which
        // getDimensionPixelSize turns into pixels for the current density.
        theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)
        val actionBarHeight = resources.getDimensionPixelSize(tv.resourceId)
        return actionBarHeight + getHeaderOffset()
    }

    private fun getHeaderOffset(): Int {

        val imageContainerHeight = findViewById<ConstraintLayout>(ViewIds.offerImageAndPriceContainer).height

        // Only half the tag counts, because updatePriceTagMargins pulls the tag up over the
        // image's bottom edge by a negative margin.
        val priceTagMidHeight = findViewById<ConstraintLayout>(ViewIds.priceTagContainer).height / 2

        return imageContainerHeight + priceTagMidHeight
    }

    private fun populateOffer() {
        // The extra key must match the one the caller used; a missing or differently typed extra
        // makes this cast throw.
        myOffer = intent.getSerializableExtra("OFFER_EXTRA") as MyOffer
        loadOfferImage(myOffer.dealGraphic.url)

        findViewById<ProximaNovaTextView>(ViewIds.offerNameTextView).text = myOffer.name
        bindDealText()
        bindDescription()
        checkLastDayOffer(myOffer)

        val relatedOffers = myOffer.relatedOffers!!
        // With an empty list, the related-offers section keeps its layout visibility.
        if (relatedOffers.isNotEmpty()) {
            showRelatedOffers(relatedOffers)
        }

        // Guia visual para o preço
        val priceSymbol = intent.getByteArrayExtra("BITMAP_EXTRA")
        val bitmap = BitmapFactory.decodeByteArray(priceSymbol, 0, priceSymbol.size)
        //Scale the bitmap
        scaledHeight = (bitmap.height * scaleFactor).toInt()
        scaledWidth = (bitmap.width * scaleFactor).toInt()
        // The false argument turns off filtering while scaling the bitmap.
        findViewById<ImageView>(ViewIds.priceTagInnerContainerImage).setImageBitmap(Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false))

        // Coloca o nome da oferta na toolbar
        findViewById<ProximaNovaMediumTextView>(ViewIds.toolbarTextView).text = myOffer.name
        // Copia a imagem para a toolbar
        findViewById<ImageView>(ViewIds.toolbarPriceTag).setImageDrawable(findViewById<ImageView>(ViewIds.priceTagInnerContainerImage).drawable)
    }

    private fun bindDealText() {
        // Anuncie a oferta
        if (!TextUtils.isEmpty(myOffer.dealText)) {
            findViewById<ProximaNovaMediumTextView>(ViewIds.offerDealTextView).text = myOffer.dealText
            findViewById<ProximaNovaMediumTextView>(ViewIds.offerDealTextView).visibility = View.VISIBLE
        }
    }

    private fun bindDescription() {
        // Descrição da oferta
        if (!TextUtils.isEmpty(myOffer.description)) {
            findViewById<ProximaNovaMediumTextView>(ViewIds.offerDescriptionTextView).text = myOffer.description
            findViewById<ProximaNovaMediumTextView>(ViewIds.offerDescriptionTextView).visibility = View.VISIBLE
        }
    }

    private fun checkLastDayOffer(offer: MyOffer) {
        if (offer.isLastDay) showLastDayBanner()
    }

    private fun showLastDayBanner() {
        val lastDayTextView = findViewById<ProximaNovaMediumTextView>(ViewIds.offerDetailsValidToTextView)
        lastDayTextView.visibility = View.VISIBLE
        // The rounded-right background, paired with the start constraint below, makes the banner
        // run from the container's left edge.
        lastDayTextView.background = ContextCompat.getDrawable(this, R.drawable.bg_green_rectangle_rounded_right)
        lastDayTextView.text = getString(R.string.offers_last_chance_today)
        lastDayTextView.setTextColor(ContextCompat.getColor(this, R.color.white))
        val paddingTop = resources.getDimensionPixelSize(R.dimen.offer_expiry_banner_top_padding)
        val paddingLeft = resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)
        val paddingRight = resources.getDimensionPixelSize(R.dimen.offer_expiry_banner_right_padding)
        // Top padding is reused at the bottom, so the text sits centred vertically.
        lastDayTextView.setPadding(paddingLeft, paddingTop, paddingRight, paddingTop)

        // Cloning copies the container's current constraints, so applyTo changes only the three
        // connections set below.
        val set = ConstraintSet()
        set.clone(findViewById<ConstraintLayout>(ViewIds.offerTextContainer))
        set.connect(findViewById<ProximaNovaMediumTextView>(ViewIds.offerDetailsValidToTextView).id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        // The banner sits under the disclaimer with the banner top margin and is anchored to the
        // parent's bottom with zero margin.
        set.connect(findViewById<ProximaNovaMediumTextView>(ViewIds.offerDetailsValidToTextView).id, ConstraintSet.TOP,
            findViewById<ProximaNovaMediumTextView>(ViewIds.offerDetailsDisclaimer).id, ConstraintSet.BOTTOM,
            resources.getDimensionPixelSize(R.dimen.offer_expiry_banner_top_margin))
        set.connect(findViewById<ProximaNovaMediumTextView>(ViewIds.offerDetailsValidToTextView).id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0)
        set.applyTo(findViewById<ConstraintLayout>(ViewIds.offerTextContainer))
    }

    private fun showRelatedOffers(relatedOffers: List<MyOfferDetailsRelatedOffer>) {
        findViewById<LinearLayout>(ViewIds.relatedOffersContainer).visibility = View.VISIBLE

        val adapter = RelatedOffersAdapter()

        val itemDecoration = OffersItemDecoration(this, R.dimen.related_offers_list_spacing)

        // Items are bound before the adapter is attached to the RecyclerView below.
        adapter.bind(this, relatedOffers)
        with(findViewById<RecyclerView>(ViewIds.relatedOfferRecyclerView)) {
            // A grid with two columns per row.
            layoutManager = GridLayoutManager(this@MyOfferDetailsActivity, 2)
            addItemDecoration(itemDecoration)
            // Keeps the list from taking focus inside the scroll view.
            isFocusable = false
            this.adapter = adapter
            invalidate()
        }
    }

    private fun loadOfferImage(dealUrl: String) {
        // Picasso loads the image asynchronously, so the header stays empty until the download
        // finishes.
        Picasso.with(this)
            .load(dealUrl)
            .into(findViewById<ImageView>(ViewIds.offerImageView))
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun setupSharedElements() {
        // The runtime check matches @TargetApi: below API 21 the screen opens without
        // shared-element callbacks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // One helper instance serves as both the enter and the exit callback, bound to the
            // text container and the name view.
            val sharedTransitionHelper = DetailSharedElementEnterCallback(intent)
            sharedTransitionHelper.bindTargetViews(findViewById<ConstraintLayout>(ViewIds.offerTextContainer),
                    findViewById<ProximaNovaTextView>(ViewIds.offerNameTextView))
            setEnterSharedElementCallback(sharedTransitionHelper)
            setExitSharedElementCallback(sharedTransitionHelper)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Both close buttons are matched by view id; clicks on any other view are ignored.
            findViewById<ImageView>(ViewIds.closeDetailsButton).id,
            findViewById<ImageView>(ViewIds.toolbarCloseDetailsButton).id -> onBackPressed()
            else -> { }
        }
    }

    override fun onBackPressed() {
        // super starts closing the activity first, and the hide animation then plays on the close
        // button during the exit.
        super.onBackPressed()
        //Animação do botão ao fechar
        findViewById<ImageView>(ViewIds.closeDetailsButton).startAnimation(animHide)
        findViewById<ImageView>(ViewIds.closeDetailsButton).visibility = View.INVISIBLE
    }

    private fun setupPriceTag() {
        updatePriceTagMargins()
        // Only offers of this store chain type that are not member-only get bias 0.85; all others
        // keep the layout's bias.
        if (myOffer.storeChainType == StoreChainType.COOP_PRIX) {
            if(!myOffer.memberOnly) {
                setPriceTagBias(0.85f)
            }
        }
    }

    private fun updatePriceTagMargins() {
        val params = findViewById<ConstraintLayout>(ViewIds.priceTagContainer).layoutParams as ViewGroup.MarginLayoutParams
        // Example: a scaled height of 90 gives topMargin -45. requestLayout is needed because
        // editing the params in place does not trigger a new layout.
        params.topMargin = - (scaledHeight / 2)
        // 16 dp converted to pixels for the current screen density.
        params.bottomMargin = DisplayUtils.dpToPixels(resources, 16)
        findViewById<ConstraintLayout>(ViewIds.priceTagContainer).requestLayout()
    }

    private fun setPriceTagBias(bias: Float) {
        val set = ConstraintSet()
        set.clone(findViewById<ConstraintLayout>(ViewIds.priceTagContainer))
        // Vertical bias runs from 0 at the top to 1 at the bottom, so 0.85 moves the holder most
        // of the way down its container.
        set.setVerticalBias(findViewById<LinearLayout>(ViewIds.priceTagHolder).id, bias)
        set.applyTo(findViewById<ConstraintLayout>(ViewIds.priceTagContainer))
    }

    companion object {
        /**
         * The private setter keeps these names read-only outside the class while still exposing
         * them through getters.
         */
        @Suppress("MemberVisibilityCanBePrivate")
        var priceTagTransitionName = "detail:pricetag"
            private set
        private val backgroundTransitionName = "detail:background"
        @Suppress("MemberVisibilityCanBePrivate")
        var imageTransitionName = "detail:header:image"
            private set
        @Suppress("MemberVisibilityCanBePrivate")
        var nameTransitionName = "detail:header:name"
            private set
    }
}
