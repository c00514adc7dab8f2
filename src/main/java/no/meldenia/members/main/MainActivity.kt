/*
 * Runs the member app's main screen: a navigation drawer, a toolbar, and a two-page ViewPager
 * holding the main page and a QR code page, driven by a MainPresenter for which this activity is
 * the MainView. onCreate builds all views before it creates and binds the presenter. onStart
 * starts the promo logic, creates the coupon receiver, registers the promo receiver and checks the
 * terms, and onStop undoes the receivers and detaches the presenter. Several parts share state:
 * the pages list is read by the pager adapter and changed by setBarcodeMode, the repostingTouch
 * flag couples the content switch to the pager, and promoCardView caches the current promo card
 * between presenter calls.
 */
package no.meldenia.members.main

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.Spannable
import android.text.SpannableString
import android.util.DisplayMetrics
import android.util.Log
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.google.android.gms.common.GoogleApiAvailability
import no.meldenia.members.AppIds.ViewIds
import no.meldenia.members.R
import no.meldenia.members.communication.TermsAndConditionsFacade
import no.meldenia.members.communication.TermsModifiedException
import no.meldenia.members.coupons.RefreshCouponBroadcastListener
import no.meldenia.members.domain.BarcodeScanInfo
import no.meldenia.members.domain.PromoMessage
import no.meldenia.members.main.MainContract.MainPresenter
import no.meldenia.members.main.MainContract.MainView
import no.meldenia.members.membercard.storage.MembershipPersistor
import no.meldenia.members.membercard.view.MemberCardView
import no.meldenia.members.payment.qrcode.QrCodePage
import no.meldenia.members.payment.userguide.PaymentUserGuideActivity
import no.meldenia.members.promo.PromoMessageBroadcastListener
import no.meldenia.members.promo.PromoMessageBroadcastReceiver
import no.meldenia.members.promo.card.ClassicPromoCardView
import no.meldenia.members.promo.card.PromoCardActionListener
import no.meldenia.members.promo.card.PromoCardInboxMessageListener
import no.meldenia.members.promo.card.PromoCardInboxMessageView
import no.meldenia.members.promo.card.PromoCardView
import no.meldenia.members.promo.card.PromoDialogCard
import no.meldenia.members.promo.card.PromoInfoCard
import no.meldenia.members.promo.card.SiDittPromoCardView
import no.meldenia.members.promo.card.UserGuideCard
import no.meldenia.members.store.ChainStore
import no.meldenia.members.utils.CoopErrorHandler
import no.meldenia.members.utils.DialogFactory
import no.meldenia.members.utils.FontHelper
import no.meldenia.members.utils.RefreshCouponsBroadcastReceiver
import no.meldenia.members.utils.SnackBarFactory
import no.meldenia.members.utils.ViewUtils
import no.meldenia.members.utils.font.CustomTypefaceSpan
import no.meldenia.members.utils.font.ProximaNovaMediumTextView
import no.meldenia.members.view.MainPageContentSwitch

/**
 * Most user input (drawer items, menu clicks, promo card buttons, broadcasts) is forwarded to the
 * presenter, and the presenter calls back through the MainView methods to change the screen.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, ViewPager.OnPageChangeListener, View.OnClickListener, View.OnLongClickListener, RefreshCouponBroadcastListener, MainView, PromoCardInboxMessageListener, PromoCardActionListener, PromoMessageBroadcastListener {

    private lateinit var presenter: MainPresenter
    lateinit private var drawerHeaderView: DrawerHeaderView
    lateinit private var refreshCouponsReceiver: RefreshCouponsBroadcastReceiver
    lateinit private var promoMessageReceiver: PromoMessageBroadcastReceiver
    private lateinit var mainPage: View
    private lateinit var qrCodePage: QrCodePage
    /**
     * Null when no promo card is shown. It is reused while the card type stays the same and
     * dropped by removeUpgradePrompt.
     */
    private var promoCardView: PromoCardView? = null
    /**
     * Set when a PromoDialogCard is scheduled so that only one is shown per start, and reset in
     * onStop.
     */
    private var cardShown = false
    /**
     * True only while a switch touch is being forwarded to the pager, so onPageScrolled does not
     * write the pager's scroll back into the switch that caused it.
     */
    private var repostingTouch = false
    /**
     * Backing list for the pager adapter: index 0 is the main page and index 1 is the QR code
     * page, when present.
     */
    private val pages = ArrayList<View>()

    // Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Views come first, because view callbacks such as bindMemberShipChangedListener use
        // lateinit fields like drawerHeaderView, which only initViews sets.
        this.initViews()
        this.initPresenter()
    }

    private fun initViews() {
        setContentView(R.layout.main_activity)
        // setUpMainPage must run before bindMainPageClicks and bindPromoInbox, since both look up
        // views inside mainPage.
        this.setUpMainPage()
        this.bindMainPageClicks()
        this.setUpToolbar()
        this.setUpDrawer()
        this.tintMenuItems()
        this.bindPromoInbox()
    }

    private fun setUpMainPage() {
        // Inflated against the content layout for its layout params but not attached; the pager
        // adapter adds it to the pager in instantiateItem.
        mainPage = layoutInflater.inflate(R.layout.main_page, findViewById<LinearLayout>(ViewIds.mainContentLayout), false)

        // The QR page can ask to return to the main page, which moves the pager to index 0.
        qrCodePage = QrCodePage(this).apply {
            setShowMainPageCallback {
                this@MainActivity.findViewById<ViewPager>(ViewIds.pager).currentItem = 0
            }
        }

        pages.add(mainPage)
        pages.add(qrCodePage)

        findViewById<ViewPager>(ViewIds.pager).apply {
            adapter = createPagerAdapter()
            currentItem = 0
            addOnPageChangeListener(this@MainActivity)
        }

        // Screen width is read once here and is captured by the switch listener to map switch
        // progress to a pager x coordinate.
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val width = metrics.widthPixels

        findViewById<MainPageContentSwitch>(ViewIds.pagerSwitch).setListener(object : MainPageContentSwitch.SwitchListener {
            override fun onSwitchTouched(event: MotionEvent) {
                // Only the basic touch actions (down, up, move, cancel, outside) are reposted to the ViewPager,
                // with the x position taken from the switch progress.
                if (event.action > MotionEvent.ACTION_OUTSIDE) {
                    return
                }
                repostingTouch = true
                try {
                    val progress = findViewById<MainPageContentSwitch>(ViewIds.pagerSwitch).getProgress()
                    // Higher progress gives a smaller x, which drags the pager toward page 1. With
                    // width 1080: progress 0 gives x 1080, progress 0.5 gives 1080 - 594 = 486,
                    // and progress 1 gives 1080 - 1188 = -108, past the left edge.
                    val x = width - progress * width * 1.1f
                    // y is constant so the reposted gesture has no vertical movement.
                    val y = 10f
                    val repostedEvent = MotionEvent.obtain(event.downTime, event.eventTime, event.action, x, y, event.metaState)
                    findViewById<ViewPager>(ViewIds.pager).onTouchEvent(repostedEvent)
                    // The obtained copy is returned to the MotionEvent pool once the pager has
                    // handled it; the switch's own event is left untouched.
                    repostedEvent.recycle()
                } catch (ex: Exception) {
                    Log.w("MainActivity", "Reposting of touch event failed! ", ex)
                } finally {
                    // Cleared in finally so a failed repost cannot leave onPageScrolled
                    // permanently muted.
                    repostingTouch = false
                }
            }

            override fun onSwitchChanged(position: Int) {
                // Position 0 selects the main page and any other position selects the QR page,
                // both with animation.
                if (position == 0) {
                    findViewById<ViewPager>(ViewIds.pager).setCurrentItem(0, true)
                } else {
                    findViewById<ViewPager>(ViewIds.pager).setCurrentItem(1, true)
                }
            }
        })
    }

    private fun initPresenter() {
        // The presenter is built with this activity as context and then bound to it as the view.
        presenter = MainPagePresenter(this)
        presenter.bind(this)
    }

    override fun bindMemberShipChangedListener(listener: UserMembershipChangedListener) {
        drawerHeaderView.setMembershipChangedListener(listener)
    }

    override fun onStart() {
        super.onStart()

        // These pair with onStop, which unregisters the two receivers created here and detaches
        // the presenter.
        this.startPresenter()
        this.createRefreshCouponsReceiver()
        this.registerPromoReceiver()
        this.checkTermsAccepted()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
        // The QR page is resumed only when it is the visible page; later page changes are handled
        // in onPageSelected, while onPause always pauses it.
        val pageToResume = findViewById<ViewPager>(ViewIds.pager).currentItem
        if (pageToResume == 1) {
            qrCodePage.resume()
        }
    }

    override fun onPause() {
        super.onPause()
        qrCodePage.pause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful result for request code 20202 opens coupons; other results are
        // ignored.
        if (requestCode == 20202 && resultCode == Activity.RESULT_OK) {
            this.openCoupons()
        }
    }

    override fun onHideProgressBar() {
        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
    }

    override fun onBackPressed() {
        // Back first closes an open drawer, then returns from the QR page to the main page, and
        // only otherwise leaves the activity.
        if (findViewById<DrawerLayout>(ViewIds.drawer).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(ViewIds.drawer).closeDrawer(GravityCompat.START)
        } else if (findViewById<ViewPager>(ViewIds.pager).currentItem == 1) {
            findViewById<ViewPager>(ViewIds.pager).setCurrentItem(0, true)
        } else {
            super.onBackPressed()
        }
    }

    private fun bindMainPageClicks() {
        mainPage.findViewById<ProximaNovaMediumTextView>(ViewIds.benefitAccountingView).setOnClickListener(this)
        mainPage.findViewById<ProximaNovaMediumTextView>(ViewIds.upgradePromptView).setOnClickListener(this)
        mainPage.findViewById<MainMenuView>(ViewIds.couponItem).setOnClickListener(this)
        mainPage.findViewById<MainMenuView>(ViewIds.storeOffersItem).setOnClickListener(this)
        mainPage.findViewById<MainMenuView>(ViewIds.memberBenefitsItem).setOnClickListener(this)
        mainPage.findViewById<MainMenuView>(ViewIds.weeklyDealsItem).setOnClickListener(this)
        mainPage.findViewById<MainMenuView>(ViewIds.findStoreItem).setOnClickListener(this)
    }

    private fun setUpToolbar() {
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        FontHelper.setActionBarFont(supportActionBar, this, "")
    }

    private fun setUpDrawer() {
        // The toggle links the toolbar's drawer icon to the drawer, and syncState makes the icon
        // match the drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(this, findViewById<DrawerLayout>(ViewIds.drawer), findViewById<Toolbar>(ViewIds.toolbar), R.string.nav_drawer_open, R.string.nav_drawer_close)
        findViewById<DrawerLayout>(ViewIds.drawer).addDrawerListener(toggle)
        toggle.syncState()
        findViewById<NavigationView>(ViewIds.navigationView).setNavigationItemSelectedListener(this)

        drawerHeaderView = DrawerHeaderView(this)
        findViewById<NavigationView>(ViewIds.navigationView).addHeaderView(drawerHeaderView)

        findViewById<DrawerLayout>(ViewIds.drawer).addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {}

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

            // Opening tells the presenter, and closing refreshes the header so it shows any change
            // made while the drawer was open.
            override fun onDrawerOpened(drawerView: View) {
                presenter.onDrawerMenuOpened()
            }

            override fun onDrawerClosed(drawerView: View) {
                drawerHeaderView.refresh()
            }
        })
    }

    override fun hideDrawerHeaderLoading() {
        drawerHeaderView.hideLoading()
    }

    override fun showMemberCard(title: String, isLongTitle: Boolean) {
        findViewById<MemberCardView>(ViewIds.memberCardView).showTitle(title)

        // Long titles get setTitleStyle(20, true) and short ones setTitleStyle(16, false).
        if (isLongTitle) {
            findViewById<MemberCardView>(ViewIds.memberCardView).setTitleStyle(20, true)
        } else {
            findViewById<MemberCardView>(ViewIds.memberCardView).setTitleStyle(16, false)
        }
    }

    override fun setMemberCardSubtitle(subTitle: String) {
        findViewById<MemberCardView>(ViewIds.memberCardView).setSubtitle(subTitle)
    }

    override fun updateMembershipScanNumber(barcodeScanInfo: BarcodeScanInfo) {
        findViewById<MemberCardView>(ViewIds.memberCardView).setMembership(barcodeScanInfo)
    }

    fun resetHorizontalContent() {
        findViewById<HorizontalContentView>(ViewIds.horizontalContentView).showUpgradePromptDelayed()
    }

    override fun showMainContent() {
        findViewById<LinearLayout>(ViewIds.mainContentLayout).visibility = View.VISIBLE
    }

    override fun openDrawer() {
        findViewById<DrawerLayout>(ViewIds.drawer).openDrawer(GravityCompat.START)
        // The header shows loading until the presenter calls hideDrawerHeaderLoading.
        drawerHeaderView.showLoading()
    }

    override fun closeDrawer() {
        findViewById<DrawerLayout>(ViewIds.drawer).closeDrawer(GravityCompat.START)
    }

    override fun setStoreOffersTitle(text: String) {
        mainPage.findViewById<MainMenuView>(ViewIds.storeOffersItem).setTitle(text)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Unknown item ids do nothing, but the drawer is still closed and true is returned, so the
        // item is treated as handled.
        when (item.itemId) {
            R.id.nav_drawer_mastercard -> presenter.onOpenMasterCardClicked()
            R.id.nav_drawer_menu_online_store -> presenter.onCoopWebShopClicked()
            R.id.nav_drawer_menu_used_coupons -> presenter.onRedeemedCouponsClicked()
            R.id.nav_drawer_mobile_pay -> presenter.onMobilePayClicked()
            R.id.nav_drawer_promo_messages_inbox -> presenter.onPromoMessagesClicked()
            R.id.nav_drawer_settings -> presenter.onSettingsClicked()
            R.id.nav_drawer_visa -> presenter.onOpenVisaCardClicked()
        }

        findViewById<DrawerLayout>(ViewIds.drawer).closeDrawer(GravityCompat.START)

        return true
    }

    private fun tintMenuItems() {
        val menu = findViewById<NavigationView>(ViewIds.navigationView).menu
        val count = menu.size()
        // Only top-level items are collected; items inside submenus keep their font.
        val lst = (0 until count).map { menu.getItem(it) }

        for (item in lst) {
            item.applyMenuFont()
        }
    }

    private fun MenuItem.applyMenuFont() {
        // The span covers the whole title, from 0 to its length, replacing the plain title with
        // the Proxima Nova styled one.
        val font = SpannableString(title)
        font.setSpan(CustomTypefaceSpan("", FontHelper.getProximaNova(this@MainActivity)), 0,
                font.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        title = font
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.benefitAccountingView -> presenter.onBenefitAccountingClicked()
            R.id.couponItem -> presenter.onCouponsClicked()
            R.id.findStoreItem -> presenter.onFindStoreClicked()
            R.id.memberBenefitsItem -> presenter.onMemberBenefitsClicked()
            R.id.storeOffersItem -> presenter.onStoreOffersClicked()
            // The upgrade prompt is handled locally, because it also refreshes the horizontal
            // content before telling the presenter.
            R.id.upgradePromptView -> onUpgradePromptClicked()
            R.id.weeklyDealsItem -> presenter.onWeeklyDealsClicked()
        }
    }

    override fun startIntent(intent: Intent) {
        startActivity(intent)
    }

    override fun startIntentForResult(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }

    private fun startPresenter() {
        // Currently the only start step is initialising the promo card logic.
        presenter.initPromoCardLogic()
    }

    // Promo cards
    override fun showPromoCard(cardType: PromoMessage.PromoCardType, title: String?,
                               message: String?, actionText: String?, action: String?,
                               data: String?) {
        // We only want to redraw the whole card in case card type changed. Otherwise we want to
        // reuse PromoCardView if already available.
        if (promoCardView?.cardType != cardType) {
            this.createAndAddPromoCard(cardType)
        }
        // Text and links are rebound on every call, including when the existing view is reused;
        // action goes to actionUrl and data to pictureUrl.
        promoCardView?.bind(cardType = cardType, listener = this, title = title, message = message,
                actionText = actionText, actionUrl = action, pictureUrl = data)
    }

    private fun createAndAddPromoCard(cardType: PromoMessage.PromoCardType) {
        // The new view becomes the cached promoCardView and replaces any PromoCardView already in
        // the holder.
        val cardView = this.createPromoCardView(cardType)
        promoCardView = cardView
        cardView.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        addCardToHolder(cardView)
    }

    private fun createPromoCardView(cardType: PromoMessage.PromoCardType): PromoCardView =
        if (cardType == PromoMessage.PromoCardType.CLASSIC) {
            ClassicPromoCardView(this)
        } else {
            SiDittPromoCardView(this)
        }

    private fun addCardToHolder(card: View) {
        when (card) {
            // Allow adding only one instance of PromoCardView to holder but add always to
            // index 0 so that they come ahead of the other cards.
            is PromoCardView -> {
                removeCardsOfType(PromoCardView::class.java)
                mainPage.findViewById<LinearLayout>(ViewIds.cardHolder).addView(card, 0)
            }
            is PromoInfoCard -> {
                // Info cards are also limited to one, but are appended after the existing cards. A
                // view matching neither branch is not added.
                removeCardsOfType(PromoInfoCard::class.java)
                mainPage.findViewById<LinearLayout>(ViewIds.cardHolder).addView(card)
            }
        }
    }

    /**
     * Matching uses isAssignableFrom, so subclasses of cardType are removed too.
     */
    private fun removeCardsOfType(cardType: Class<out Any>) {
        // Matches are collected first and removed afterwards, because removing inside the index
        // loop would shift the children and skip the one after each removed view.
        val cardsToRemove = ArrayList<View>()
        for (i in 0 until mainPage.findViewById<LinearLayout>(ViewIds.cardHolder).childCount) {
            val view = mainPage.findViewById<LinearLayout>(ViewIds.cardHolder).getChildAt(i)
            if (cardType.isAssignableFrom(view.javaClass)) {
                cardsToRemove.add(view)
            }
        }
        for (view in cardsToRemove) {
            mainPage.findViewById<LinearLayout>(ViewIds.cardHolder).removeView(view)
        }
    }

    /**
     * Uses the same subclass-inclusive matching as removeCardsOfType and stops at the first match.
     */
    private fun hasCardOfType(cardType: Class<out Any>): Boolean {
        for (i in 0 until mainPage.findViewById<LinearLayout>(ViewIds.cardHolder).childCount) {
            val view = mainPage.findViewById<LinearLayout>(ViewIds.cardHolder).getChildAt(i)
            if (cardType.isAssignableFrom(view.javaClass)) {
                return true
            }
        }
        return false
    }

    private fun bindPromoInbox() {
        mainPage.findViewById<PromoCardInboxMessageView>(ViewIds.promoMessageInboxTipsView).setPresenter(this)
    }

    override fun showPromoDialogCard(withPin: Boolean ) {
        // cardShown is set at once because the card is only added after the delay; until then
        // hasCardOfType is still false and would not stop a second call.
        if (!cardShown && !hasCardOfType(PromoDialogCard::class.java)) {
            cardShown = true
            val discountCard = PromoDialogCard(this)
            discountCard.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Confirm only notifies the presenter; dismiss also hides the card before notifying
            // it.
            discountCard.setActions({
                presenter.onPromoConfirmed()
            }, {
                discountCard.hide()
                presenter.onPromoDismissed()
            }, withPin)

            // Add the card after a short delay
            mainPage.findViewById<LinearLayout>(ViewIds.cardHolder).postDelayed({
                addCardToHolder(discountCard)
            }, 500)
        }
    }

    fun hideDiscountCard() {
        removeCardsOfType(PromoDialogCard::class.java)
    }

    // User guide card
    override fun showUserGuideCard() {
        val userGuideCard = UserGuideCard(this).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Both actions mark the guide as done. Confirm opens the payment user guide, while
            // dismiss removes the card from the holder.
            setActions({
                presenter.onUserGuideDone()
                startActivity(PaymentUserGuideActivity.createIntent(this@MainActivity))
            }, {
                presenter.onUserGuideDone()
                hideUserGuideCard()
            })
        }
        addCardToHolder(userGuideCard)
    }

    fun hideUserGuideCard() {
        removeCardsOfType(UserGuideCard::class.java)
    }

    // Menu badges
    override fun setCouponBadge(count: Int) {
        mainPage.findViewById<MainMenuView>(ViewIds.couponItem).setBadgeCount(count)
    }

    override fun showStoreOffersBadge() {
        // The store offers badge is only ever set to 1 or cleared to 0.
        mainPage.findViewById<MainMenuView>(ViewIds.storeOffersItem).setBadgeCount(1)
    }

    override fun clearStoreOffersBadge() {
        mainPage.findViewById<MainMenuView>(ViewIds.storeOffersItem).setBadgeCount(0)
    }

    private fun onUpgradePromptClicked() {
        mainPage.findViewById<HorizontalContentView>(ViewIds.horizontalContentView).refresh()
        presenter.onUpgradePromptClicked()
    }

    // Coupons
    private fun createRefreshCouponsReceiver() {
        // A new receiver is created on each start, with this activity serving as both the context
        // and the refresh listener, and onStop unregisters it.
        refreshCouponsReceiver = RefreshCouponsBroadcastReceiver(this, this)
    }

    override fun onDoRefresh() {
        presenter.onRefreshCoupons()
    }

    // Terms
    private fun checkTermsAccepted() {
        try {
            // A pending terms warning is raised as TermsModifiedException and caught at once, so
            // it is shown through CoopErrorHandler's normal error handling.
            if (TermsAndConditionsFacade(this).shouldShowWarning()) {
                throw TermsModifiedException()
            }
        } catch (ex: TermsModifiedException) {
            CoopErrorHandler(this).handleError(ex)
        }
    }

    // PromoMessageBroadcastReceiver
    private fun registerPromoReceiver() {
        // A fresh receiver is registered on each start and bound to this activity, which receives
        // onPromoMessageReceived and onMyOffersBadgePushReceived.
        promoMessageReceiver = PromoMessageBroadcastReceiver()
        promoMessageReceiver.registerWithActivity(this)
        promoMessageReceiver.bindListener(this)
    }

    override fun onStop() {
        // Both receivers come from onStart, so onStop must not run without a matching onStart.
        unregisterReceiver(refreshCouponsReceiver)
        unregisterReceiver(promoMessageReceiver)

        presenter.onDetach()
        // Resetting cardShown lets the dialog card appear again after the next start.
        cardShown = false

        super.onStop()
    }

    // Listener
    fun refreshMembership() {
        presenter.refreshMembership()
    }

    override fun onPromoMessageReceived() {
        presenter.onNewPromoCardReceived()
    }

    override fun onMyOffersBadgePushReceived() {
        this.showStoreOffersBadge()
    }

    override fun onCardHideButtonClicked() {
        presenter.onHidePromoCardClicked()
    }

    override fun onCardActionButtonClicked() {
        presenter.onPromoCardActionClicked()
    }

    fun requestUpgrade() {
        presenter.upgradeMembership()
    }

    fun openCoupons() {
        presenter.onCouponsClicked()
    }

    override fun hidePromoInboxTips() {
        mainPage.findViewById<PromoCardInboxMessageView>(ViewIds.promoMessageInboxTipsView).hide()
    }

    override fun showPromoInboxTips() {
        mainPage.findViewById<PromoCardInboxMessageView>(ViewIds.promoMessageInboxTipsView).show()
    }

    override fun removeUpgradePrompt() {
        // Dropping the reference makes the next showPromoCard build a new view, because
        // null.cardType is never equal to a real card type.
        mainPage.findViewById<LinearLayout>(ViewIds.cardHolder).removeView(promoCardView)
        promoCardView = null
    }

    fun hasPromoCardVisible(): Boolean {
        // False when no promo card exists.
        return promoCardView?.visibility == View.VISIBLE
    }

    override fun onDismissMessage() {
        // Hides the tips view before the presenter records the dismissal.
        findViewById<PromoCardInboxMessageView>(ViewIds.promoMessageInboxTipsView).hide()
        presenter.onDismissInboxTipsClicked()
    }

    override fun setMobilePayVisible(visible: Boolean) {
        // The mobile pay drawer item is looked up by id and assumed to exist in the menu.
        val menuItem = findViewById<NavigationView>(ViewIds.navigationView)
                .menu.findItem(R.id.nav_drawer_mobile_pay)
        menuItem.isVisible = visible
    }

    override fun setBarcodeMode(barcodeMode: Boolean) {
        val pager = findViewById<ViewPager>(ViewIds.pager)

        val pagerSwitch = findViewById<MainPageContentSwitch>(ViewIds.pagerSwitch)
        // The content switch is shown only in barcode mode, where the QR page can be reached.
        ViewUtils.ViewVisibility.setVisible(pagerSwitch, barcodeMode)

        if (barcodeMode) {
            // In barcode mode the barcode is hidden on the member card and the QR page is appended
            // if it is not already in the list.
            findViewById<MemberCardView>(ViewIds.memberCardView).setBarcodeVisible(false)

            if (!pages.contains(qrCodePage)) {
                pages.add(qrCodePage)
            }
        } else {
            // Outside barcode mode the card shows the barcode only when the presenter has barcode
            // info.
            val barcodeInfo: BarcodeScanInfo? = presenter.getBarcodeInfo()
            if (barcodeInfo != null) {
                findViewById<MemberCardView>(ViewIds.memberCardView).setBarcodeVisible(true)
                findViewById<MemberCardView>(ViewIds.memberCardView).setMembership(barcodeInfo)
            } else {
                findViewById<MemberCardView>(ViewIds.memberCardView).setBarcodeVisible(false)
            }

            // The pager is moved to page 0 without animation before the QR page leaves the list
            // and the container, so the current item never points at a missing page.
            pager.setCurrentItem(0, false)
            pages.remove(qrCodePage)
            pager.removeView(qrCodePage)
        }

        // notifyDataSetChanged makes the pager ask getItemPosition again, which returns
        // POSITION_NONE for a QR page that was removed.
        pager.adapter?.notifyDataSetChanged()
    }

    override fun showPlayServicesError(errorCode: Int, requestCode: Int) {
        GoogleApiAvailability.getInstance().getErrorDialog(this, errorCode, requestCode).show()
    }

    override fun showUnsupportedDeviceDialog() {
        val message = getString(R.string.error_google_play_services_not_supported)
        // Confirming the unsupported device dialog closes the activity.
        DialogFactory.showOkDialog(
                getString(R.string.app_name), message, this,
                DialogInterface.OnClickListener { _, _ ->
                    finish()
                })
    }

    override fun showSnackbar(message: String) {
        SnackBarFactory.createBasicErrorSnackbar(this, findViewById(android.R.id.content), message).show()
    }

    override fun onLongClick(v: View?): Boolean {
        // Only a long press on the store offers item is consumed; every other view returns false.
        if (v!!.id == findViewById<MainMenuView>(ViewIds.storeOffersItem).id) {
            return openMembershipBarcode()
        }
        return false
    }

    private fun openMembershipBarcode(): Boolean {
        // Saves the currently selected membership number into ChainStore and always reports the
        // long press as handled.
        val chainStore = ChainStore(this)
        chainStore.save(MembershipPersistor(this).selectedMembershipNumber)
        return true
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Ignored while a switch touch is being reposted, so the switch is not driven by its own
        // gesture.
        if (repostingTouch) {
            return
        }
        // On page 1 the switch is pinned to full progress; otherwise it follows the scroll. For
        // example, position 0 with offset 0.3 sets progress 0.3.
        val offset = if (position == 1) 1f else positionOffset
        findViewById<MainPageContentSwitch>(ViewIds.pagerSwitch).setProgress(offset)
    }

    override fun onPageSelected(position: Int) {
        // The QR page runs at full screen brightness only while it is selected; leaving it pauses
        // it and hands brightness back to the system setting.
        if (position == 1) {
            qrCodePage.resume()
            setScreenBrightness(true)
        } else {
            qrCodePage.pause()
            setScreenBrightness(false)
        }
    }

    private fun createPagerAdapter(): PagerAdapter {
        return object : PagerAdapter() {
            /**
             * Each page view is its own key object, so identity equality links a view to its item.
             */
            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view == `object`
            }

            /**
             * Adds the page at that index to the container and returns that same view as the key.
             */
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                container.addView(pages[position])
                return pages[position]
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                // A page no longer in the list is not removed here; setBarcodeMode has already
                // removed the QR page from the pager.
                if (pages.contains(`object`)) {
                    container.removeView(pages[position])
                }
            }

            override fun getCount(): Int {
                return pages.size
            }

            override fun getItemPosition(`object`: Any): Int {
                // Returns a page's current index, or POSITION_NONE for a page that has left the
                // list, which makes the pager destroy it.
                if (pages.contains(`object`)) {
                    return pages.indexOf(`object`)
                }
                return PagerAdapter.POSITION_NONE
            }
        }
    }

    private fun setScreenBrightness(isHighBrightness: Boolean) {
        val theWindow = window
        val layoutParams = theWindow.attributes
        // BRIGHTNESS_OVERRIDE_FULL forces maximum brightness, and BRIGHTNESS_OVERRIDE_NONE returns
        // to the user's own setting.
        layoutParams.screenBrightness = if (isHighBrightness) WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL else WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        // The changed attributes only take effect once they are assigned back to the window.
        theWindow.attributes = layoutParams
    }

    companion object {
        /**
         * Builds an explicit intent to start this activity from any context.
         */
        fun createIntent(context: Context) =
                Intent(context, MainActivity::class.java)
    }

    override fun onPageScrollStateChanged(state: Int) { }
}
