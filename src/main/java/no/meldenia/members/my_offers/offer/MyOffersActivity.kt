/*
 * Shows the member's offers in a two-column staggered grid and acts as the view for a presenter
 * that reports back through the MyOffersContract callbacks. onCreate builds the toolbar, retry
 * button and list, then creates the presenter and starts fetching, and showOffers, onError or
 * onDisplayMessage later settle which views are visible. A chain chosen in the result of a launch
 * with code 101 rebuilds the list and the presenter. Tapping an offer sends the offer, its
 * price-tag bitmap and its title styling to MyOfferDetailsActivity, with a shared-element
 * transition from Lollipop on. The collapsed, tracked and hasOffers fields carry state between
 * scroll, click and destroy events.
 */
package no.meldenia.members.my_offers.offer

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.content.ContextCompat
import android.support.v4.util.Pair
import android.support.v4.view.ViewCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.StaggeredGridLayoutManager
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.transition.TransitionInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import kotlinx.android.synthetic.main.my_offers_activity.*
import no.meldenia.members.R
import no.meldenia.members.analytics.UsageTrackerFacade
import no.meldenia.members.domain.offer.MyOffer
import no.meldenia.members.domain.offer.StoreChainType
import no.meldenia.members.my_offers.offer.list.OfferClickListener
import no.meldenia.members.my_offers.offer.list.OffersItemDecoration
import no.meldenia.members.my_offers.offer.list.list.OffersAdapter
import no.meldenia.members.my_offers.offer.views.OfferTransitionPackage
import no.meldenia.members.my_offers.offer_details.MyOfferDetailsActivity
import no.meldenia.members.store.list.StoreOffersActivity
import no.meldenia.members.my_offers.features.MyOffersClickAnimationStore
import no.meldenia.members.utils.CoopErrorHandler
import no.meldenia.members.utils.IntentUtil
import no.meldenia.members.utils.badge.IconBadgeHelper
import no.meldenia.members.utils.font.ProximaNovaMediumTextView

/**
 * Registers itself as the app bar's offset listener, as the presenter's view and as the offer
 * click listener passed to the adapter.
 */
class MyOffersActivity : AppCompatActivity(), AppBarLayout.OnOffsetChangedListener, MyOffersContract.MyOffersView, OfferClickListener {

    companion object IntentFactory {

        fun createLaunchIntent(context: Context): Intent {
            return Intent(context, MyOffersActivity::class.java)
        }

        /**
         * The chain type goes in as a Serializable extra under the same key that onActivityResult
         * reads back and casts to StoreChainType.
         */
        fun createIntent(context: Context, storeType: StoreChainType): Intent {
            val intent = Intent(context, MyOffersActivity::class.java)
            intent.putExtra("selected_chain_offer_type", storeType)
            return intent
        }
    }

    /**
     * This stays null until decorateToolbar runs, and the offset listener reapplies it on every
     * scroll change.
     */
    private var statusBarColor: Int? = null
    /**
     * True only while the app bar is fully collapsed, as onOffsetChanged works out;
     * startDetailsTransition reads it to choose between a fade and no exit transition.
     */
    private var collapsed: Boolean = false
    private val errorFormatter = CoopErrorHandler(this)
    private val iconBadgeHelper by lazy { IconBadgeHelper(this) }
    private val usageTrackerFacade by lazy { UsageTrackerFacade(this) }

    /**
     * Set by trackPageView; once true, onDestroy skips its fallback tracking call.
     */
    private var tracked = false
    /**
     * Only ever set to true, in showOffers with a non-empty list, and never reset.
     */
    private var hasOffers = false
    /**
     * Assigned in initPresenter, so every use, the options menu included, needs onCreate to have
     * run first.
     */
    private lateinit var presenter: MyOffersContract.MyOffersPresenter
    private lateinit var itemDecoration: OffersItemDecoration
    private lateinit var offersAdapter: OffersAdapter

    /**
     * setupOffersList runs before initPresenter so that the adapter and decoration already exist
     * when the fetch starts and showOffers may bind results.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        setContentView(R.layout.my_offers_activity)
        setupToolbar()
        setupRetryButton()
        setupOffersList()
        initPresenter()
        updateIconBadge()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from the details screen counts as another screen
        // view.
        usageTrackerFacade.trackScreenView("MinKundeavis tilbudsliste", true)
    }

    private fun setupOffersList() {
        offersAdapter = OffersAdapter()
        itemDecoration = OffersItemDecoration(this, R.dimen.offers_list_spacing)

        offerRecyclerView.layoutManager = StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL)
        offerRecyclerView.addItemDecoration(itemDecoration)
        offerRecyclerView.setHasFixedSize(false)
        offerRecyclerView.isNestedScrollingEnabled = false
        offerRecyclerView.adapter = offersAdapter

        // Opens StoreOffersActivity for whichever chain the presenter holds at click time.
        myOffersOldVersionButtonText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                usageTrackerFacade.trackPDFVersionOpened()
                onStartNewActivity(StoreOffersActivity.createIntent(
                        this@MyOffersActivity,
                        true,
                        true,
                        presenter.getSelectedChainType()))
            }
        })
    }

    /**
     * Each call builds and binds a new presenter. Until a callback reports back, it shows the
     * spinner and hides the old-version button.
     */
    private fun initPresenter() {
        presenter = MyOffersPresenter(this, this)
        presenter.bind()
        progressBar.visibility = View.VISIBLE
        myOffersOldVersionButtonText.visibility = View.GONE
        presenter.startFetchingOffers()
    }

    private fun updateIconBadge() {
        // The offers badge count is set to zero whenever this screen is created.
        iconBadgeHelper.setMyOffersBadgeCount(0)
        iconBadgeHelper.displayBadgeCount()
    }

    override fun onHideProgressBar() {
        progressBar.visibility = View.GONE
    }

    override fun onStartNewActivity(intent: Intent) {
        startActivity(intent)
    }

    override fun onStartNewActivityForResult(intent: Intent) {
        startActivityForResult(intent, 101)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // Request code 101 is the one onStartNewActivityForResult uses, so only results from that launch
        // are handled here. The extra key must match the one createIntent writes.
        if (resultCode == Activity.RESULT_OK &&
                requestCode == 101 &&
                intent != null &&
                intent.hasExtra("selected_chain_offer_type")) {
            // The cast matches what createIntent stores under the same key.
            val selectedChainType = intent
                    .getSerializableExtra("selected_chain_offer_type") as StoreChainType
            errorMessageView.visibility = View.GONE
            // The chain goes to the current presenter before initPresenter replaces it.
            presenter.onChainSelected(selectedChainType)
            // The old decoration has to be removed because setupOffersList adds a new one.
            // Otherwise two decorations would stack and double the item spacing.
            offerRecyclerView.removeItemDecoration(itemDecoration)
            setupOffersList()
            initPresenter()
        }
    }

    /**
     * An empty list hides the grid and locks the app bar but leaves hasOffers unchanged. For
     * example, zero offers tracks a count of 0, sets the grid to GONE and removes the app bar
     * behavior.
     */
    override fun showOffers(myOffers: List<MyOffer>) {
        usageTrackerFacade.trackMyOffersAvailableOffers(myOffers.size, presenter.getSelectedChainType().toString())

        myOffersOldVersionButtonText.visibility = View.VISIBLE
        if (myOffers.isNotEmpty()) {
            offersAdapter.bind(this, myOffers, this)
            offersAdapter.notifyDataSetChanged()
            offerRecyclerView.visibility = View.VISIBLE
            setAppBarScrollable(true)
            hasOffers = true
        } else {
            offerRecyclerView.visibility = View.GONE
            setAppBarScrollable(false)
        }
    }

    /**
     * The shown text is the no-offers title, a line break, then the message CoopErrorHandler
     * builds for the exception. The progress bar is hidden as well.
     */
    override fun onError(exception: Exception) {
        val message = errorFormatter.getErrorMessage(exception)
        myOffersOldVersionButtonText.visibility = View.VISIBLE
        errorMessageView.visibility = View.VISIBLE
        with(errorMessageView) {
            val messageWithOffersTitle = getString(R.string.no_offers_error_message) + "\n" + message
            benefit_account_error_text_view.text = messageWithOffersTitle
            error_message_action_button.visibility = View.VISIBLE
            error_message_action_button.text = getString(R.string.stores_retry_action_button_text)
        }
        offerRecyclerView.visibility = View.GONE
        onHideProgressBar()
    }

    override fun onConsentMissing(spannable: SpannableStringBuilder) {
        offersMessageView.text = spannable
        offersMessageView.visibility = View.VISIBLE
        // LinkMovementMethod lets clickable spans in the presenter's text react to taps.
        offersMessageView.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Here primary is used directly as a color value for the window, while decorateBackground
     * treats its primary as a color resource id. A null image leaves the current chain icon as it
     * is.
     */
    override fun decorateToolbar(primary: Int,
                                 image: Drawable?,
                                 toolbarOverlay: Drawable?) {
        statusBarColor = primary
        applyStatusBarColor(statusBarColor)
        image?.let { chainIcon.setImageDrawable(image) }
        supportActionBar?.setBackgroundDrawable(toolbarOverlay)
    }

    override fun decorateBackground(primary: Int) {
        offerRecyclerView.setBackgroundColor(ContextCompat.getColor(this, primary))
    }

    /**
     * Does nothing below Lollipop or before decorateToolbar has stored a color. The translucent
     * flag is cleared and the system-bar flag set so that window.statusBarColor takes effect.
     */
    private fun applyStatusBarColor(statusBarColor: Int?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && statusBarColor != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = statusBarColor
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        appBar.addOnOffsetChangedListener(this)
    }

    /**
     * A non-null message replaces the grid. A null message only shows the grid and does not hide a
     * message already on screen. Either way the old-version button becomes visible.
     */
    override fun onDisplayMessage(message: String?) {
        if (message != null) {
            offersMessageView.visibility = View.VISIBLE
            offersMessageView.text = message
            offerRecyclerView.visibility = View.GONE
        } else {
            offerRecyclerView.visibility = View.VISIBLE
        }
        myOffersOldVersionButtonText.visibility = View.VISIBLE
    }

    /**
     * Visibility and tint come from the presenter, and showToolbarContent calls
     * invalidateOptionsMenu to rebuild them. When a chain is selected, the whole title, from 0 to
     * its length, is colored with the chain color.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.my_offers_menu, menu)
        val changeChainButton = menu.findItem(R.id.changeChain)
        changeChainButton.isVisible = presenter.shouldShowMenuItems()

        if (presenter.hasChainSelection()) {
            val title = changeChainButton.title
            val spannable = SpannableString(title)
            val color = presenter.getChainColor()
            spannable.setSpan(ForegroundColorSpan(color), 0, spannable.length, 0)
            changeChainButton.title = spannable
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.changeChain -> {
                presenter.onStartChainSelectionActivity(false, false)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * invalidateOptionsMenu makes onCreateOptionsMenu run again so the menu reflects the
     * presenter's current state.
     */
    override fun showToolbarContent() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        invalidateOptionsMenu()
    }

    /**
     * The retry button puts the views back into the same loading state initPresenter sets, then
     * fetches again with the existing presenter.
     */
    private fun setupRetryButton() {
        val errorView = errorMessageView
        error_message_action_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                progressBar.visibility = View.VISIBLE
                presenter.startFetchingOffers()
                offersMessageView.visibility = View.GONE
                offerRecyclerView.visibility = View.VISIBLE
                errorView.visibility = View.GONE
                myOffersOldVersionButtonText.visibility = View.GONE
            }
        })
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, vOffset: Int) {
        // Offsets are zero or negative, so the bar is fully collapsed when their absolute value
        // reaches totalScrollRange. With a range of 300, an offset of -300 gives 0 and counts as
        // collapsed, while -120 gives -180 and counts as expanded. The status bar color is
        // reapplied in both branches.
        if (Math.abs(vOffset) - appBarLayout.totalScrollRange == 0) {
            appBar.alpha = 0f
            collapsed = true
            applyStatusBarColor(statusBarColor)
        } else {
            appBar.alpha = 1f
            collapsed = false
            applyStatusBarColor(statusBarColor)
        }
    }

    override fun onOfferClicked(offerTransitionPackage: OfferTransitionPackage) {
        // Passing true marks the visit as tracked, so onDestroy will not log it again as a visit
        // without a click.
        trackPageView(true)
        // The adapter's click-animation hint is cancelled and MyOffersClickAnimationStore marks the
        // feature as shown before the details screen opens.
        resetOffers()

        val bundle = Bundle()
        bundle.putSerializable("OFFER_EXTRA", offerTransitionPackage.myOffer)
        // The price-tag image is looked up inside the wrapper and cast to ImageView, and its
        // drawable is sent as bytes for the details screen.
        val image = offerTransitionPackage.wrapper.findViewById<View>(R.id.priceTagInnerContainerImage) as ImageView
        bundle.putByteArray("BITMAP_EXTRA", IntentUtil.createByteArrayFromDrawable(image.drawable))

        val intent = Intent(this, MyOfferDetailsActivity::class.java)
        putTextExtras(intent, offerTransitionPackage.offerNameTextView)
        intent.putExtras(bundle)

        // The shared-element path is used only from Lollipop on; older versions start the details
        // screen without options.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startDetailsTransition(offerTransitionPackage, intent)
        } else {
            startActivity(intent)
        }

        usageTrackerFacade.trackMyOffersOfferDetailOpened(offerTransitionPackage.myOffer.storeChainType.name)
    }

    /**
     * MyOffersClickAnimationStore lets the click event be sent only once, while tracked is updated
     * on every call.
     */
    private fun trackPageView(isHasOffers: Boolean) {
        val tracker = MyOffersClickAnimationStore(this)
        tracked = isHasOffers
        if (!tracker.isClickLogged()) {
            usageTrackerFacade.trackMyOffersClickPerformed(tracker.getClickAnimationType().toString(), isHasOffers)
            tracker.setIsClickedLogged()
        }
    }

    private fun resetOffers() {
        offersAdapter.cancelClickAnimationHint()
        MyOffersClickAnimationStore(this).setHasShownFeature()
    }

    private fun startDetailsTransition(transitionPackage: OfferTransitionPackage,
                                       intent: Intent) {
        // A fully collapsed app bar gets a fade exit; otherwise any fade set by an earlier click
        // is cleared.
        if (collapsed) {
            setupExitTransition()
        } else {
            clearExitTransition()
        }

        startSharedElementActivity(intent, transitionPackage.wrapper, transitionPackage.sharedImageView, transitionPackage.offerNameTextView)
    }

    private fun startSharedElementActivity(intent: Intent,
                                           wrapper: View,
                                           image: ImageView,
                                           title: View) {
        // The transition names are set on the source views before the options are built, using the
        // names MyOfferDetailsActivity defines, so that the shared elements pair up.
        ViewCompat.setTransitionName(wrapper.findViewById<View>(R.id.priceTagInnerContainerImage),
                MyOfferDetailsActivity.priceTagTransitionName)
        ViewCompat.setTransitionName(image, MyOfferDetailsActivity.imageTransitionName)

        startActivity(intent, makeTransitionOptions(wrapper, image, title).toBundle())
    }

    /**
     * Records the title's text size, padding and color, with textSize in pixels, so the details
     * screen can match the list title. The intent action is set to ACTION_VIEW.
     */
    private fun putTextExtras(intent: Intent, textView: TextView) {
        intent.action = Intent.ACTION_VIEW
        intent.putExtra(IntentUtil.FONT_SIZE, textView.textSize)
        intent.putExtra(IntentUtil.PADDING,
                Rect(textView.paddingLeft,
                        textView.paddingTop,
                        textView.paddingRight,
                        textView.paddingBottom))
        intent.putExtra(IntentUtil.TEXT_COLOR, textView.currentTextColor)
    }

    private fun makeTransitionOptions(wrapper: View,
                                      sharedImageView: ImageView,
                                      title: View): ActivityOptionsCompat {
        // Three shared elements are passed: the price tag, the title and the offer image, each
        // under the name the details activity expects.
        val pricePair = Pair.create<View, String>(
                wrapper.findViewById(R.id.priceTagInnerContainerImage),
                MyOfferDetailsActivity.priceTagTransitionName)

        val titlePair = Pair.create(
                title, MyOfferDetailsActivity.nameTransitionName)

        val offerImagePair = Pair.create<View, String>(
                sharedImageView, MyOfferDetailsActivity.imageTransitionName)

        return ActivityOptionsCompat.makeSceneTransitionAnimation(this, pricePair, titlePair, offerImagePair)
    }

    private fun setupExitTransition() {
        val fade = TransitionInflater
                .from(this)
                .inflateTransition(R.transition.fade_transition)
        window.exitTransition = fade
    }

    /**
     * This is only called from startDetailsTransition, which onOfferClicked calls only on Lollipop.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun clearExitTransition() {
        window.exitTransition = null
    }

    /**
     * A null behavior stops the app bar from scrolling with the list. An existing behavior is kept
     * rather than replaced, and the layout params are reassigned so the change is applied.
     */
    private fun setAppBarScrollable(setScrollable: Boolean) {
        val layoutParams = appBar.layoutParams as CoordinatorLayout.LayoutParams
        if (setScrollable) {
            if (layoutParams.behavior == null) {
                layoutParams.behavior = AppBarLayout.Behavior()
            }
        } else {
            layoutParams.behavior = null
        }
        appBar.layoutParams = layoutParams
    }

    override fun onRequiredViewFinish() {
        this.finish()
    }

    /**
     * The presenter's disposable is released first. If offers were shown but no offer was clicked,
     * trackPageView(false) sends the click event with false; for example, opening a list of 5
     * offers and leaving without a tap.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.disposeDisposable()
        if (!tracked && hasOffers) {
            trackPageView(false)
        }
    }
}
