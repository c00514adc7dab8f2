/*
 * Runs the main screen of the members app: the view reports user actions and membership switches,
 * the model (given this presenter as its listener) loads the profile and coupons, and this class
 * turns both into view updates, launch intents and tracking events. onResume asks for the profile
 * from file; onUserProfileFetched fills the member card, payment views, badges and drawer, then
 * fetches coupons, requests a refreshed profile and registers push, while onUserProfileUpdated
 * repeats only the profile-driven updates. bind must come before any callback because every path
 * writes to the view. Two flags in a private preferences file keep dismissed payment cards from
 * returning.
 */
package no.meldenia.members.main

import android.content.Context
import android.content.Intent
import android.net.Uri

import no.meldenia.members.R
import no.meldenia.members.SettingsActivity
import no.meldenia.members.accounting.BenefitAccountOverviewActivity
import no.meldenia.members.analytics.UsageTrackerFacade
import no.meldenia.members.coupons.CouponListActivity
import no.meldenia.members.coupons.RedeemedCouponsActivity
import no.meldenia.members.coupons.remote.CouponTracker
import no.meldenia.members.domain.BarcodeScanInfo
import no.meldenia.members.domain.Coupon
import no.meldenia.members.domain.PromoMessage
import no.meldenia.members.domain.UserMembership
import no.meldenia.members.domain.UserProfile
import no.meldenia.members.domain.features.PaymentFeatureState
import no.meldenia.members.login.profile.UserProfileFacade
import no.meldenia.members.my_offers.offer.MyOffersActivity
import no.meldenia.members.payment.onboarding.info.OnboardingInfoActivity
import no.meldenia.members.promo.InvalidPromoMessageUrlException
import no.meldenia.members.promo.PromoActionResolver
import no.meldenia.members.promo.inbox.PromoMessageInboxActivity
import no.meldenia.members.store.StoreOffersActivity
import no.meldenia.members.store.list.StoresAndOpeningHoursActivity
import no.meldenia.members.utils.CardAppHelper
import no.meldenia.members.utils.CoopErrorHandler
import no.meldenia.members.utils.graphics.GraphicsLoadingUtil
import no.meldenia.members.webview.GenericWebViewActivity
import no.meldenia.members.webview.my_benefits.MyBenefitsWebView

class MainPagePresenter(private val context: Context) : MainContract.MainPresenter, UserMembershipChangedListener {

    /**
     * Set only by the two profile callbacks; reading it before either has delivered a non-null
     * profile throws UninitializedPropertyAccessException, for example in updateMemberCard or
     * onStoreOffersClicked.
     */
    lateinit var userProfile: UserProfile
    private val errorHandler: CoopErrorHandler = CoopErrorHandler(context)
    private val trackerFacade: UsageTrackerFacade = UsageTrackerFacade(context)

    /**
     * Assigned in bind; any callback arriving earlier fails on this lateinit property.
     */
    private lateinit var view: MainContract.MainView
    private val model: MainPageModel = MainPageModel(context, this)
    /**
     * Holds the PROMO_DISMISSED and USER_GUIDE_DONE flags; both stay false until the matching card
     * callback writes them.
     */
    private val paymentCards = context.getSharedPreferences("main.payment.cards", Context.MODE_PRIVATE)

    override fun bind(view: MainContract.MainView) {
        this.view = view
        // Registers this presenter so membership switches made in the view reach
        // onMembershipChanged.
        view.bindMemberShipChangedListener(this)
    }

    override fun onResume() {
        // Reloads from file on every resume, so the fetched path below runs again each time the
        // screen returns.
        model.fetchUserProfile(UserProfileFacade.DesiredMethodType.FROM_FILE)
    }

    override fun initPromoCardLogic() = model.initPromoCardLogic()

    override fun onPresentPromoCard(cardType: PromoMessage.PromoCardType, title: String?, message: String?,
                                    actionText: String?, actionUrl: String?, pictureUrl: String?) {
        view.showPromoCard(cardType, title, message, actionText, actionUrl, pictureUrl)
    }

    override fun onMembershipChanged(membership: UserMembership?) {
        // A null membership is ignored: no card update, badge change or partner switch event.
        if (membership != null) {
            model.setMembership(membership)

            //to update view state; i.e. Membership Card view and tracker
            updateMemberCard(membership)
            updateBadges()

            trackerFacade.trackPartnerSwitchEvent()
        }
    }

    override fun onDropdownAnimationEnd() = view.closeDrawer()

    /**
     * Unlike onUserProfileFetched, this path leaves the progress bar, coupons, drawer and push
     * untouched, so a refresh result cannot start another refresh.
     */
    override fun onUserProfileUpdated(userProfile: UserProfile?) {
        if (userProfile != null) {
            this.userProfile = userProfile
            determineOffersLogic()

            fetchMembershipFromUserProfile()
            updatePaymentViews()
        }
    }

    override fun onUserProfileFetched(userProfile: UserProfile?) {
        // Hidden even when the profile is null, which otherwise leaves the screen as it was.
        view.onHideProgressBar()

        if (userProfile != null) {

            this.userProfile = userProfile
            fetchMembershipFromUserProfile()
            updatePaymentViews()
            updateBadges()

            determineOffersLogic()
            determineInitialNavDrawerOpening()

            model.fetchCoupons()

            //start Update userProfile
            model.fetchUserProfile(UserProfileFacade.DesiredMethodType.BY_REFRESH)

            model.registerPush()
        }
    }

    /**
     * Does nothing when the model has no selected membership, so the card keeps its last content.
     */
    private fun fetchMembershipFromUserProfile() {
        val membership: UserMembership? = model.selectedMemberShip
        if (membership != null)
            updateMemberCard(membership)
    }

    private fun updateMemberCard(userMembership: UserMembership) {
        view.updateMembershipScanNumber(userMembership.scanInfo)
        view.showMemberCard(userProfile.fullName, false)
        view.setMemberCardSubtitle(userMembership.name)
        view.showMainContent()
    }

    /**
     * Onboarding (drawer row, promo dialog card) applies to a payment feature not yet active on
     * this device; the QR page and the user guide card to one that is. Dismissed or done cards
     * stay away.
     */
    private fun updatePaymentViews() {
        // Example: state ENROLLED without an active mobile pay feature gives barcode mode off, the
        // mobile pay row visible and showPromoDialogCard(true) unless dismissed; an active feature
        // gives barcode mode on, no row, and the user guide card unless done; a null state without
        // an active feature shows neither card.
        val state = userProfile.features.paymentFeature?.state
        val onboarding = state != null && !userProfile.hasActiveMobilePayFeature()
        view.setBarcodeMode(userProfile.hasActiveMobilePayFeature())
        view.setMobilePayVisible(onboarding)
        if (onboarding && !paymentCards.getBoolean(PROMO_DISMISSED, false))
            view.showPromoDialogCard(state == PaymentFeatureState.ENROLLED)
        if (userProfile.hasActiveMobilePayFeature() && !paymentCards.getBoolean(USER_GUIDE_DONE, false))
            view.showUserGuideCard()
        view.hideDrawerHeaderLoading()
    }

    /**
     * The launcher badge count is set after both in-app badges, matching onCouponsFetched.
     */
    private fun updateBadges() {
        updateUnseenCouponBadge()
        updateMyOffersBadge()
        model.setLauncherIconBadgeCount()
    }

    private fun updateUnseenCouponBadge() {
        val badgeCount: Int = model.getNumberOfUnseenCoupons()
        view.setCouponBadge(badgeCount)
    }

    private fun updateMyOffersBadge() {
        if (model.shouldShowMyOffersBadge())
            view.showStoreOffersBadge()
        else
            view.clearStoreOffersBadge()
    }

    private fun determineInitialNavDrawerOpening() {
        if (model.shouldOpenNavDrawerInitially()) {
            // First login is marked done in the same step that opens the drawer.
            model.setFirstLoginDone()
            view.openDrawer()
        }
    }

    private fun determineOffersLogic() {
        // The same flag chooses the screen in onStoreOffersClicked, so the title and the target
        // stay in step.
        if (userProfile.isPartOfRtePilot) { //RTE Pilot user group
            val offersTitle = context.getString(R.string.menu_item_my_offers)
            view.setStoreOffersTitle(offersTitle)
        } else {//         Traditional user group
            val offersTitle = context.getString(R.string.menu_item_store_offers)
            view.setStoreOffersTitle(offersTitle)
        }
    }

    override fun onGoogleServicesResolveableError(requestCode: Int, resolutionRequest: Int) {
        view.showPlayServicesError(requestCode, resolutionRequest)
    }

    override fun onGoogleServicesNotSupported() {
        view.showUnsupportedDeviceDialog()
    }

    override fun onUserProfileFetchFailed(e: Exception) {
        onError(e)
    }

    override fun onCouponsFetched(couponList: List<Coupon>) {
        // The member card is refreshed again once coupons arrive, using whatever membership the
        // model holds by then.
        fetchMembershipFromUserProfile()
        trackCoupons(couponList)
        GraphicsLoadingUtil.preloadCouponImages(context, couponList)

        updateUnseenCouponBadge()
        model.setLauncherIconBadgeCount()
    }

    private fun trackCoupons(coupons: List<Coupon>) {
        CouponTracker.trackCouponsReceived(trackerFacade, coupons)
    }

    override fun onCouponFetchError(e: Exception) {
        // Errors that need user action go to the handler; all others become a snackbar with the
        // coupon error text and the handler's message on a second line.
        if (errorHandler.actionIsRequired(e)) {
            errorHandler.handleError(e)
        } else {
            val errorMessage = context.getString(R.string.message_coupon_fetch_error) + "\n" + errorHandler.getErrorMessage(e)
            view.showSnackbar(errorMessage)
        }
    }

    override fun onRefreshCoupons() {
        model.fetchCoupons()
    }

    override fun onRedeemedCouponsClicked() {
        val intent = RedeemedCouponsActivity.createLaunchIntent(context)
        view.startIntent(intent)
    }

    override fun onPromoMessagesClicked() {
        val intent: Intent = PromoMessageInboxActivity.createLaunchIntent(context)
        view.startIntent(intent)
    }

    override fun onCoopWebShopClicked() {
        // Tracker ids are attached only to the opened URL; the tracking event below records the
        // plain address.
        val webUrl: String? = trackerFacade.attachTrackerIdsToUrl("https://meldenia.no/nettbutikker/")
        val uri = Uri.parse(webUrl)
        val intent = Intent(Intent.ACTION_VIEW, uri)

        trackerFacade.trackExternalLinkEvent("meldenia.no", "https://meldenia.no/nettbutikker/")
        view.startIntent(intent)
    }

    override fun onOpenVisaCardClicked() = CardAppHelper.openVisaCardApp(context)

    override fun onOpenMasterCardClicked() = CardAppHelper.openMasterCardApp(context)

    override fun onSettingsClicked() {
        val intent: Intent = SettingsActivity.createIntent(context)
        view.startIntent(intent)
    }

    override fun onDrawerMenuOpened() = trackerFacade.trackMenuClicked()

    override fun onBenefitAccountingClicked() {
        val intent: Intent = BenefitAccountOverviewActivity.createLaunchIntent(context)
        view.startIntent(intent)
    }

    override fun onCouponsClicked() {
        val intent: Intent = CouponListActivity.createLaunchIntent(context)
        view.startIntent(intent)
    }

    override fun onMemberBenefitsClicked() {
        val url = "https://cdcimg.meldenia.no/htmldata/medlemsfordeler/index.html"

        // The string resource gives the screen title, and the last text is passed along with it.
        val intent: Intent = MyBenefitsWebView.createLaunchIntent(
                context, url, R.string.menu_item_member_benefits, null, true, "Faste medlemsfordeler")
        view.startIntent(intent)
    }

    override fun onStoreOffersClicked() {

        // The badge is marked clicked before navigating, whichever user group the profile belongs
        // to.
        model.setMyOffersBadgeClicked()
        if (userProfile.isPartOfRtePilot) {
            view.startIntent(MyOffersActivity.createLaunchIntent(context))
        } else {
            val intent: Intent = StoreOffersActivity.createIntent(context, false)
            view.startIntent(intent)
        }
    }

    override fun onWeeklyDealsClicked() {
        val url = "https://cdcimg.meldenia.no/htmldata/ukens_medlemskupp/index.html"

        val intent: Intent = GenericWebViewActivity.createIntent(
                context, url, R.string.weekly_deals_title, null, true, "Medlemskupp")
        view.startIntent(intent)
    }

    override fun onFindStoreClicked() {
        val intent: Intent = StoresAndOpeningHoursActivity.createIntent(context)
        view.startIntent(intent)
    }

    //region ----------------------onPromoCard callbacks
    override fun onNewPromoCardReceived() = model.onNewPromoCardReceived()

    override fun onPromoCardActionClicked() = model.onPromoCardActionClicked()

    override fun onHidePromoCardClicked() {
        // The model hides the card first, then the view removes its upgrade prompt.
        model.onHidePromoCard()
        onHidePromoMessageCard()
    }

    /**
     * An invalid promo URL from the resolver propagates to the caller; onInvalidPromoMessageUrl
     * shows such errors as a snackbar.
     */
    @Throws(InvalidPromoMessageUrlException::class)
    override fun onPerformPromoAction(latestPromoMessage: PromoMessage) {
        val intent: Intent = PromoActionResolver.createLaunchIntentForPromoAction(context, latestPromoMessage, false)

        // Questionnaire actions report their result back, so they are started for result
        if (intent.hasExtra("extra.questionnarie.result.code")) {
            view.startIntentForResult(intent, 20202)
        } else {
            view.startIntent(intent)
        }
    }

    override fun onShowPromoMessageInboxTips() = view.showPromoInboxTips()

    override fun onHidePromoMessageInboxTips() = view.hidePromoInboxTips()

    //endregion

    fun onHidePromoMessageCard() = view.removeUpgradePrompt()

    override fun onInvalidPromoMessageUrl(e: InvalidPromoMessageUrlException) {
        val errorMessage = errorHandler.getErrorMessage(e)
        view.showSnackbar(errorMessage)
    }

    /**
     * Dismissing the inbox tips stops the model's countdown.
     */
    override fun onDismissInboxTipsClicked() = model.stopCountDownUtil()

    /**
     * Stops the model's running work when the view detaches.
     */
    override fun onDetach() = model.stopTasks()

    fun onError(e: Exception?) {
        errorHandler.handleError(e)
    }

    override fun onMobilePayClicked() = view.startIntent(OnboardingInfoActivity.createIntent(context))

    /**
     * Null when no membership is selected.
     */
    override fun getBarcodeInfo(): BarcodeScanInfo? = model.selectedMemberShip?.scanInfo

    /**
     * The same refresh onUserProfileFetched starts, so its result comes back through the model's
     * profile callbacks.
     */
    override fun refreshMembership() = model.fetchUserProfile(UserProfileFacade.DesiredMethodType.BY_REFRESH)

    /**
     * The upgrade prompt and the upgrade request lead to the member benefits page.
     */
    override fun upgradeMembership() = onMemberBenefitsClicked()

    /**
     * Same target as upgradeMembership.
     */
    override fun onUpgradePromptClicked() = onMemberBenefitsClicked()

    /**
     * The promo dialog card offers mobile payment; the card hides itself on dismiss.
     */
    override fun onPromoConfirmed() = onMobilePayClicked()

    /**
     * The dialog and user guide cards hide themselves; the flags keep them from showing again.
     */
    override fun onPromoDismissed() = paymentCards.edit().putBoolean(PROMO_DISMISSED, true).apply()

    /**
     * Once stored, updatePaymentViews no longer shows the user guide card, even with an active
     * feature.
     */
    override fun onUserGuideDone() = paymentCards.edit().putBoolean(USER_GUIDE_DONE, true).apply()

    /**
     * Keys in the paymentCards preferences file; renaming one drops its stored flag and brings its
     * card back.
     */
    companion object {
        private const val PROMO_DISMISSED = "promo.dismissed"
        private const val USER_GUIDE_DONE = "user.guide.done"
    }
}
