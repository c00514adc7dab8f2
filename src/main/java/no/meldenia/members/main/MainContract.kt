/*
 * Defines the two-way contract for the main screen. The presenter receives lifecycle events, menu
 * clicks and asynchronous results such as profile, coupon, push and promo-message callbacks. It
 * answers by calling the view's display methods. A presenter is first bound to a view with bind
 * and released with onDetach, and the callbacks in between drive the UI.
 */
package no.meldenia.members.main

import android.content.Intent
import no.meldenia.members.domain.BarcodeScanInfo
import no.meldenia.members.domain.Coupon
import no.meldenia.members.domain.PromoMessage
import no.meldenia.members.domain.UserProfile
import no.meldenia.members.promo.InvalidPromoMessageUrlException

interface MainContract {

  /**
   * Display operations the presenter calls. They take ready-made values, such as texts, counts and
   * flags, rather than domain logic.
   */
  interface MainView {

    fun showMemberCard(title: String, isLongTitle: Boolean)

    fun setMemberCardSubtitle(subTitle: String)

    fun setStoreOffersTitle(text: String)

    fun showUnsupportedDeviceDialog()

    /**
     * The error code and request code are passed through so the view can show a resolution dialog
     * for that specific error.
     */
    fun showPlayServicesError(errorCode: Int, requestCode: Int)

    fun showMainContent()

    fun onHideProgressBar()

    fun closeDrawer()

    fun startIntent(intent: Intent)

    fun removeUpgradePrompt()

    fun openDrawer()

    fun updateMembershipScanNumber(barcodeScanInfo: BarcodeScanInfo)

    fun setCouponBadge(count: Int)

    fun showSnackbar(message: String)

    fun showStoreOffersBadge()

    fun clearStoreOffersBadge()

    fun bindMemberShipChangedListener(listener: UserMembershipChangedListener)

    fun showPromoInboxTips()

    /**
     * The final argument is named data here, while the matching presenter callback supplies a
     * picture URL in that position.
     */
    fun showPromoCard(cardType: PromoMessage.PromoCardType, title: String?, message: String?, actionText: String?, action: String?, data: String?)

    fun hidePromoInboxTips()

    fun startIntentForResult(intent: Intent, requestCode: Int)

    fun setMobilePayVisible(visible: Boolean)

    fun setBarcodeMode(barcodeMode: Boolean)

    fun showPromoDialogCard(withPin: Boolean)

    fun showUserGuideCard()

    fun hideDrawerHeaderLoading()
  }

  interface MainPresenter {

    fun bind(view: MainView)

    fun onResume()

    fun onGoogleServicesNotSupported()

    fun onGoogleServicesResolveableError(errorCodeToFix: Int, resolutionRequest: Int)

    /**
     * MainPageModel forwards only non-null profiles, so the nullable type is looser than what that
     * caller delivers.
     */
    fun onUserProfileFetched(userProfile: UserProfile?)

    fun onDrawerMenuOpened()

    fun onMemberBenefitsClicked()

    fun onCoopWebShopClicked()

    fun onCouponsClicked()

    fun onFindStoreClicked()

    fun onWeeklyDealsClicked()

    fun onStoreOffersClicked()

    fun onBenefitAccountingClicked()

    fun onPromoMessagesClicked()

    fun onRedeemedCouponsClicked()

    fun onOpenVisaCardClicked()

    fun onOpenMasterCardClicked()

    fun onCouponsFetched(couponList: List<Coupon>)

    fun onDetach()

    fun onRefreshCoupons()

    fun onCouponFetchError(e: Exception)

    fun onUserProfileFetchFailed(exception: Exception)

    /**
     * Receives the same non-null-only forwarding as onUserProfileFetched, but for a refreshed
     * profile.
     */
    fun onUserProfileUpdated(userProfile: UserProfile?)

    /**
     * MainPageModel calls this only for a stored promo message that has not expired, and it passes
     * the message's picture URL last.
     */
    fun onPresentPromoCard(cardType: PromoMessage.PromoCardType, title: String?, message: String?, actionText: String?, actionUrl: String?, pictureUrl: String?)

    fun onHidePromoCardClicked()

    fun onNewPromoCardReceived()

    /**
     * MainPageModel wraps this call and routes a thrown InvalidPromoMessageUrlException to
     * onInvalidPromoMessageUrl.
     */
    @Throws(InvalidPromoMessageUrlException::class)
    fun onPerformPromoAction(latestPromoMessage: PromoMessage)

    fun onInvalidPromoMessageUrl(e: InvalidPromoMessageUrlException)

    fun onPromoCardActionClicked()

    fun initPromoCardLogic()

    /**
     * Called when a to-be-archived card is hidden for the first time, and paired with
     * onHidePromoMessageInboxTips when the model's countdown ends.
     */
    fun onShowPromoMessageInboxTips()

    fun onSettingsClicked()

    fun onDismissInboxTipsClicked()

    fun onHidePromoMessageInboxTips()

    fun onMobilePayClicked()

    /**
     * Returns null when no barcode information is available.
     */
    fun getBarcodeInfo(): BarcodeScanInfo?

    fun refreshMembership()

    fun upgradeMembership()

    fun onUpgradePromptClicked()

    fun onPromoConfirmed()

    fun onPromoDismissed()

    fun onUserGuideDone()
  }
}
