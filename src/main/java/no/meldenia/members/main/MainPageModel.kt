/*
 * Backs the main screen by wrapping the profile, coupon, push, promo-message and badge stores. It
 * forwards their asynchronous callbacks to the presenter. The userProfile field is filled only by
 * a successful fetch or update, so anything reading it must run after one. Likewise,
 * firstLoginStore exists only after shouldOpenNavDrawerInitially, countDownUtil only after a promo
 * card's inbox tips start, and latestPromoMessage only after inflatePromoMessage has found a
 * message. Promo handling runs as follows: load and present the latest message, then act on a card
 * click or hide the card, with a countdown that later dismisses the inbox tips.
 */
package no.meldenia.members.main

import android.content.Context
import no.meldenia.members.coupons.CouponFacadeCallback
import no.meldenia.members.coupons.remote.CouponFacade
import no.meldenia.members.domain.Coupon
import no.meldenia.members.domain.features.Features
import no.meldenia.members.domain.PromoMessage
import no.meldenia.members.domain.UserMembership
import no.meldenia.members.domain.UserProfile
import no.meldenia.members.login.FirstLoginStore
import no.meldenia.members.login.profile.UserProfileCallback
import no.meldenia.members.login.profile.UserProfileFacade
import no.meldenia.members.membercard.storage.MembershipPersistor
import no.meldenia.members.my_offers.features.MyOffersBadgeStore
import no.meldenia.members.my_offers.features.MyOffersClickAnimationStore
import no.meldenia.members.promo.InvalidPromoMessageUrlException
import no.meldenia.members.promo.PromoActionResolver
import no.meldenia.members.promo.message.PromoMessageExpiryHelper
import no.meldenia.members.promo.storage.PromoMessageFacade
import no.meldenia.members.promo.util.PromoImageLoadingUtil
import no.meldenia.members.push.PushFacade
import no.meldenia.members.push.PushServiceCallback
import no.meldenia.members.utils.badge.IconBadgeHelper
import no.meldenia.members.utils.countdown.CountdownListener
import no.meldenia.members.utils.countdown.CountdownUtil

/**
 * Registers itself as the callback for the profile, coupon, push and countdown sources, so their
 * results arrive in the override methods below.
 */
class MainPageModel internal constructor(private val context: Context, private val presenter: MainContract.MainPresenter) : UserProfileCallback, CouponFacadeCallback, PushServiceCallback, CountdownListener {
  private val userProfileFacade = UserProfileFacade(context, this)
  private val couponFacade = CouponFacade(context, this)
  private val myOffersBadgeStore: MyOffersBadgeStore = MyOffersBadgeStore(context)
  private val clickAnimationStore: MyOffersClickAnimationStore = MyOffersClickAnimationStore(context)
  /**
   * Not initialised until the first non-null profile callback, and reading it earlier throws.
   */
  private lateinit var userProfile: UserProfile
  /**
   * Holds whichever membership came last, either from setMembership or from a lookup in
   * selectedMemberShip.
   */
  private var userMembership: UserMembership? = null
  private val promoMessageFacade = PromoMessageFacade(context)
  private val iconBadgeHelper = IconBadgeHelper(context)
  private lateinit var countDownUtil: CountdownUtil
  private var latestPromoMessage: PromoMessage? = null
  private lateinit var firstLoginStore: FirstLoginStore

  fun fetchUserProfile(desiredMethodType: UserProfileFacade.DesiredMethodType) {
    userProfileFacade.fetchUserProfile(desiredMethodType)
  }

  /**
   * Null results are dropped without informing the presenter. A non-null profile is stored, and
   * its feature flags are applied before the presenter hears of it.
   */
  override fun onUserProfileFetched(userProfile: UserProfile?) {
    if (userProfile != null) {
      this.userProfile = userProfile
      handleUserSpecificFeatures(userProfile)
      presenter.onUserProfileFetched(userProfile)
    }
  }

  private fun handleUserSpecificFeatures(userProfile: UserProfile) {
    if (userProfile.features != null) {
      myOffersBadgeStore.setCanSeeAutoBadge(userProfile.features.autoBadgeRTE)
      // Converts between two Features enum types by constant name, and valueOf throws if the name
      // has no match in the target enum.
      clickAnimationStore.setClickAninmationType(no.meldenia.members.domain.Features.MyOffersClickAnimation.valueOf(userProfile.features.offersClickAnimation.name))
      // Any animation other than NONE turns the click feature on, but this code never turns it
      // back off.
      if (userProfile.features.offersClickAnimation !== Features.MyOffersClickAnimation.NONE) {
        clickAnimationStore.setHasClickFeatureEnabled(true)
      }
    }
  }

  override fun onUserProfileUpdated(userProfile: UserProfile?) {
    if (userProfile != null) {
      this.userProfile = userProfile
      handleUserSpecificFeatures(userProfile)
      presenter.onUserProfileUpdated(userProfile)
    }
  }

  override fun onUserProfileFetchFailed(e: Exception) = presenter.onUserProfileFetchFailed(e)

  fun fetchCoupons() = couponFacade.getCouponsFromServer()

  override fun onCouponsFetched(couponList: List<Coupon>) = presenter.onCouponsFetched(couponList)

  override fun onCouponFetchingError(e: Exception) = presenter.onCouponFetchError(e)

  fun registerPush() {
    PushFacade(context).registerPushTokenIfNeeded(this)
  }

  override fun onUserResolveableError(errorCode: Int, resolutionRequest: Int) = presenter.onGoogleServicesResolveableError(errorCode, resolutionRequest)

  override fun onDeviceNotSupportedError() = presenter.onGoogleServicesNotSupported()

  /**
   * All stored message images are preloaded before the latest card is presented.
   */
  fun initPromoCardLogic() {
    preloadPromoMessageImages()
    inflatePromoMessage()
  }

  private fun preloadPromoMessageImages() {
    val promoMessages = promoMessageFacade.getPromoMessages()
    PromoImageLoadingUtil.preloadAllPromoMessageImages(context, promoMessages)
  }

  private fun inflatePromoMessage() {
    latestPromoMessage = promoMessageFacade.getLatestPromoMessage()
    // A card is presented only if a latest message exists and its expiresAt has not passed, so an
    // expired message shows nothing.
    if (latestPromoMessage != null && !PromoMessageExpiryHelper.hasExpired(latestPromoMessage?.expiresAt)) {
      PromoImageLoadingUtil.preloadPromoMessageImage(context, latestPromoMessage)
      presenter.onPresentPromoCard(latestPromoMessage!!.cardType,
          latestPromoMessage?.title,
          latestPromoMessage?.message,
          latestPromoMessage?.actionText,
          latestPromoMessage?.actionUrl,
          if (latestPromoMessage != null) latestPromoMessage!!.pictureUrl else null)
    }
  }

  fun stopTasks() {
    userProfileFacade.stopTask()
    couponFacade.stopTasks()
  }

  /**
   * Each read looks up the persisted selected number in the profile and overwrites userMembership,
   * replacing any value given to setMembership.
   */
  val selectedMemberShip: UserMembership?
    get() {
      val membershipPersistor = MembershipPersistor(context)
      val membershipNumber = membershipPersistor.selectedMembershipNumber
      userMembership = userProfile.getMembershipByNumber(membershipNumber)
      return userMembership
    }

  fun shouldOpenNavDrawerInitially(): Boolean {
    firstLoginStore = FirstLoginStore(context)
    // Both conditions must hold, so a first login with a single membership returns false.
    return isFirstLogin && hasMultipleMemberships()
  }

  private val isFirstLogin: Boolean
    get() = firstLoginStore.isFirstTimeLogin(userProfile.profileId)

  private fun hasMultipleMemberships()= userProfile.hasMultipleMemberships()

  /**
   * Requires shouldOpenNavDrawerInitially to have run first, because that is where firstLoginStore
   * is created.
   */
  fun setFirstLoginDone() = firstLoginStore.setFirstLoginDone(userProfile.profileId)

  fun onNewPromoCardReceived() {
    fetchPromoMessageFromFacade()
    // inflatePromoMessage reads the latest message itself and presents it if it is unexpired.
    inflatePromoMessage()
  }

  fun onPromoCardActionClicked() {
    // If the action URL counts as an invalid internal URL, the click does nothing. Otherwise the
    // presenter performs the action, and any thrown URL exception is reported back to it.
    val isInvalidPromoActionUrl = PromoActionResolver.isInvalidInternalActionUrl(latestPromoMessage!!.actionUrl, context)
    if (!isInvalidPromoActionUrl) {
      try {
        presenter.onPerformPromoAction(latestPromoMessage!!)
      } catch (e: InvalidPromoMessageUrlException) {
        presenter.onInvalidPromoMessageUrl(e)
      }
    }
  }

  /**
   * Uses the active membership's number to count unseen coupons, and yields 0 when there is no
   * active membership.
   */
  fun getNumberOfUnseenCoupons(): Int = userProfile.getActiveMembership(context)?.let { couponFacade.getNumberOfUnseenCoupons(it.number) } ?: 0

  /**
   * The coupon badge count is always set. The my-offers count of 1 is set and displayed only when
   * the store says the badge should show. For example, with 3 unseen coupons and no my-offers
   * badge, only the coupon count of 3 is set.
   */
  fun setLauncherIconBadgeCount() {
    iconBadgeHelper.setCouponBadgeCount(getNumberOfUnseenCoupons())
    if (shouldShowMyOffersBadge()) {
      iconBadgeHelper.setMyOffersBadgeCount(1)
      iconBadgeHelper.displayBadgeCount()
    }
  }

  fun onHidePromoCard() {
    // Inbox tips appear only for a to-be-archived card when no first card has been hidden yet.
    // Either way, the latest card is deleted afterwards.
    if (latestPromoMessage?.isToBeArchived!! && !promoMessageFacade.isFirstCardHidden()) {
      presenter.onShowPromoMessageInboxTips()
      startCountDownUtil()
    }
    promoMessageFacade.deleteLatestPromoMessageCard()
  }

  private fun startCountDownUtil() {
    // The countdown is built with this model as listener and the value 5. On completion it hides
    // the tips and marks the first card hidden, so the tips do not return.
    countDownUtil = CountdownUtil(this, 5)
    countDownUtil.start()
  }

  override fun onCountDownCompleted() {
    presenter.onHidePromoMessageInboxTips()
    promoMessageFacade.setFirstCardHidden()
  }

  private fun fetchPromoMessageFromFacade() = promoMessageFacade.getLatestPromoMessage()


  fun stopCountDownUtil() {
    // Only valid after a countdown has been started by hiding a card.
    countDownUtil.stop()
  }

  fun setMyOffersBadgeClicked() = myOffersBadgeStore.setIsBadgeClicked()

  fun shouldShowMyOffersBadge() = myOffersBadgeStore.shouldShowBadge()

  fun setMembership(userMembership: UserMembership) {
    this.userMembership = userMembership
  }
}
