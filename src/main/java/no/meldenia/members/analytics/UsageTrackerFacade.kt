/*
 * Builds and sends Google Analytics hits for app usage: screen views and events that carry
 * numbered custom dimensions such as client id, login state, coupon counts, and store and offer
 * details. Each public track method fills one of two shared builders, screenViewBuilder or
 * eventBuilder, with dimensions and, for events, category, action and label. It then calls
 * sendScreenView or sendEvent, which passes the built hit to UsageTracking and swaps in a fresh
 * builder. Because the builders live across calls, anything appended to one stays there until that
 * builder's next send. Screen-view methods first give UsageTracking the screen name, and the two
 * URL helpers near the end build a query string from a campaign id, the client id and, when known,
 * the user id.
 */
package no.meldenia.members.analytics

import android.content.Context

import com.google.android.gms.analytics.HitBuilders.EventBuilder
import com.google.android.gms.analytics.HitBuilders.HitBuilder
import com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder

import no.meldenia.members.login.LoginFacade

/**
 * Each instance keeps its own pair of builders, so hits built through separate instances never
 * share dimensions. The login check in init runs once, when the instance is constructed, against
 * the passed context.
 */
class UsageTrackerFacade(private val context: Context) {

    /**
     * Collects dimensions for the next screen-view hit. It is a var because every send replaces it
     * with a new builder.
     */
    private var screenViewBuilder = ScreenViewBuilder()
    /**
     * Holds the next event hit: category, action, label, custom dimensions and the coupon metric.
     * It is replaced after every send, like screenViewBuilder.
     */
    private var eventBuilder = EventBuilder()

    /**
     * While false, this instance sends no hits; the builders are still reset as after a send.
     */
    var isEnabled = true

    /**
     * Fetched from UsageTracking on every access instead of being cached, so each hit carries the
     * client id that UsageTracking holds at that moment.
     */
    private val clientId: String
        get() {
            val usageTracking = UsageTracking.instance(context)
            return usageTracking.clientId
        }

    /**
     * Nullable, and also fetched anew on every access. The URL helpers read it once for their null
     * check and again inside appendUserIdToEventLabel.
     */
    private val userId: String?
        get() = UsageTracking.instance(context).getUserId(context)

    /**
     * Adds the user-id dimension only when LoginFacade reports that no login is needed. It writes
     * into the two builders that exist at construction, so the value reaches only the first screen
     * view and the first event; builders created by later sends start without it.
     */
    init {
        val isLoggedIn = !LoginFacade(context).needsLogin()
        if (isLoggedIn) {
            appendDimensionForUserId(screenViewBuilder, userId)
            appendDimensionForUserId(eventBuilder, userId)
        }
    }

    /**
     * Replaces the builder whether or not the hit went out, so dimensions gathered for this hit
     * cannot carry over into the next screen view.
     */
    private fun sendScreenView() {
        if (isEnabled) UsageTracking.instance(context).send(screenViewBuilder.build())
        screenViewBuilder = ScreenViewBuilder()
    }

    /**
     * Resets eventBuilder unconditionally, for the same reason as sendScreenView, so category,
     * label and dimensions never leak into the following event.
     */
    private fun sendEvent() {
        if (isEnabled) UsageTracking.instance(context).send(eventBuilder.build())
        eventBuilder = EventBuilder()
    }

    /**
     * Sets login state and client id, then reports the screen name to UsageTracking before
     * sending. Dimensions a caller appended to screenViewBuilder beforehand, as
     * trackFullscreenPromoOpened does, go out on this same hit.
     */
    fun trackScreenView(screenViewName: String, isLoggedIn: Boolean) {
        appendLoginSessionDimension(screenViewBuilder, isLoggedIn)
        appendDimensionForClientId(screenViewBuilder)
        UsageTracking.instance(context).trackScreenView(screenViewName)
        sendScreenView()
    }

    /**
     * Shared path for events with a label: it adds the client id, sets the three fields and sends.
     * Dimensions the caller appended before the call stay on the hit. Wrappers that add the client
     * id first write the same slot twice with the same value.
     */
    private fun trackEvent(eventCategory: String,
                           eventAction: String, eventLabel: String) {
        appendDimensionForClientId(eventBuilder)
        setupFullEventBuilder(eventCategory, eventAction, eventLabel)
        sendEvent()
    }

    /**
     * Same steps as trackEvent, but the label is left unset, so the hit carries only category and
     * action.
     */
    private fun trackLabellessEvent(eventCategory: String, eventAction: String) {
        appendDimensionForClientId(eventBuilder)
        setupLabellessEventBuilder(eventCategory, eventAction)
        sendEvent()
    }

    /**
     * Sets the same dimensions as trackScreenView in a different order. The order has no effect
     * because the builder only collects values until sendScreenView runs.
     */
    fun trackLoginStatus(screenName: String, isLoggedIn: Boolean) {
        UsageTracking.instance(context).trackScreenView(screenName)
        appendDimensionForClientId(screenViewBuilder)
        appendLoginSessionDimension(screenViewBuilder, isLoggedIn)
        sendScreenView()
    }

    /**
     * Reports the coupon screen name, then sends one event. Its label is the coupon's list
     * position as text, and its dimensions carry the three coupon counts and the activated coupon
     * id. The custom metric is set to 1, so each activation hit counts one toward the coupon
     * metric.
     */
    fun trackCouponActivated(couponIndexInList: String, totalNumberOfCoupons: Int,
                             numberOfActivatedCoupons: Int, numberOfAvailable: Int,
                             couponId: String) {
        UsageTracking.instance(context).trackScreenView(NAME_MINE_KUPONGER)
        setupFullEventBuilder(EVENT_CATEGORY_KUPONGER, EVENT_ACTION_AKTIVERE_KUPONG, couponIndexInList)

        appendDimensionForClientId(eventBuilder)
        appendDimensionForTotalAvailableCoupons(eventBuilder, totalNumberOfCoupons)
        appendDimensionForActiveCoupons(eventBuilder, numberOfActivatedCoupons)
        appendDimensionForAvailableCoupons(eventBuilder, numberOfAvailable)
        appendDimensionForActivatedCoupon(eventBuilder, couponId)
        appendCouponCounterMetricForSession(eventBuilder, 1)
        sendEvent()
    }

    /**
     * Sends a home-screen view with login state fixed to true, whatever LoginFacade reports. The
     * three counts go out as text dimensions and are also passed to UsageTracking.setCouponData.
     */
    fun trackCouponsReceived(totalAvailableCoupons: Int, activeCoupons: Int, availableCoupons: Int) {
        UsageTracking.instance(context).trackScreenView(NAME_HOME)
        appendLoginSessionDimension(screenViewBuilder, true)
        appendDimensionForClientId(screenViewBuilder)

        appendDimensionForTotalAvailableCoupons(screenViewBuilder, totalAvailableCoupons)
        appendDimensionForActiveCoupons(screenViewBuilder, activeCoupons)
        appendDimensionForAvailableCoupons(screenViewBuilder, availableCoupons)
        UsageTracking.instance(context).setCouponData(totalAvailableCoupons, activeCoupons, availableCoupons)
        sendScreenView()
    }

    /**
     * Screen view under NAME_KUNDEAVIS that carries the chosen store name in the discount-store
     * dimension.
     */
    fun trackStoreOfferEvent(storeName: String) {
        UsageTracking.instance(context).trackScreenView(NAME_KUNDEAVIS)
        appendDimensionForClientId(screenViewBuilder)
        appendDimensionForChosenStoreForDiscount(screenViewBuilder, storeName)
        sendScreenView()
    }

    /**
     * The store count is sent as decimal text; for example, 12 stores become "12".
     */
    fun trackStoreReceivedEvent(screenName: String, numberOfStores: Int) {
        UsageTracking.instance(context).trackScreenView(screenName)
        appendDimensionForClientId(screenViewBuilder)
        appendDimensionForAvailableStores(screenViewBuilder, numberOfStores)
        sendScreenView()
    }

    /**
     * Category and label are set before the client id here. This has no effect on the result,
     * because both steps only fill the builder until sendEvent.
     */
    fun trackStoreDetailsOpenedEvent(eventAction: String, storeName: String) {
        setupFullEventBuilder(EVENT_CATEGORY_STORE_OPENINGHOURS, eventAction, storeName)
        appendDimensionForClientId(eventBuilder)
        sendEvent()
    }

    /**
     * The install flag becomes the action and the URL becomes the label. For example, an installed
     * app gives action "YES".
     */
    fun trackExternalAppOpen(appIsInstalled: Boolean, url: String) {
        trackEvent(EVENT_CATEGORY_EXTERNAL_APP,
                if (appIsInstalled) EVENT_LABEL_YES else EVENT_LABEL_NO,
                url)
    }

    fun trackSelectionOfNewStoreEvent(eventAction: String, eventLabel: String) {
        appendDimensionForClientId(eventBuilder)
        trackEvent(EVENT_CATEGORY_STORE_KUNDEAVIS, eventAction, eventLabel)
    }

    fun trackStoreAddressOrPhoneClickEvent(eventAction: String, storeName: String) {
        appendDimensionForClientId(eventBuilder)
        trackEvent(EVENT_CATEGORY_STORE_OPENINGHOURS, eventAction, storeName)
    }

    fun trackLogoutEvent() {
        appendDimensionForClientId(eventBuilder)
        trackEvent(EVENT_CATEGORY_REGISTRATION_AND_LOGIN, EVENT_ACTION_USER_LOGGED_OUT, EVENT_LABEL_EMPTY)
    }

    fun trackPartnerSwitchEvent() {
        appendDimensionForClientId(eventBuilder)
        trackEvent(EVENT_CATEGORY_UX, EVENT_ACTION_MENU, EVENT_LABEL_PARTNER_SWITCH)
    }

    fun trackOpeningOfExternalBenefitAccount() {
        appendDimensionForClientId(eventBuilder)
        trackLabellessEvent(EVENT_CATEGORY_EXTERNAL_BENEFIT_ACCOUNT, EVENT_ACTION_EXTERNAL_BENEFIT_ACCOUNT_OPENED_EXTERNAL_STATEMENT)
    }

    fun trackMenuClicked() {
        appendDimensionForClientId(eventBuilder)
        trackEvent(EVENT_CATEGORY_UX, EVENT_ACTION_MENU, EVENT_LABEL_OPEN)
    }

    fun trackPushNotificationSubscription(eventAction: String, eventLabel: String) {
        appendDimensionForClientId(eventBuilder)
        trackEvent(EVENT_CATEGORY_SETTINGS, eventAction, eventLabel)
    }

    fun trackOpenedByPushNotification(eventLabel: String) {
        appendDimensionForClientId(eventBuilder)
        trackEvent(EVENT_CATEGORY_PUSH_MESSAGES, EVENT_ACTION_PUSH_NOTIFICATION_OPEN, eventLabel)
    }

    fun trackTermsAndConditionsShowClickedInDialog() {
        appendDimensionForClientId(eventBuilder)
        trackLabellessEvent(EVENT_CATEGORY_TERMS, EVENT_ACTION_TNC_LOGIN_SHOW)
    }

    fun trackTermsAndConditionsDeclineClickedInWebView() {
        appendDimensionForClientId(eventBuilder)
        trackLabellessEvent(EVENT_CATEGORY_TERMS, EVENT_ACTION_TNC_LOGIN_TRY_DECLINE)
    }

    fun trackTermsAndConditionsClosedLogoutDialog() {
        appendDimensionForClientId(eventBuilder)
        trackLabellessEvent(EVENT_CATEGORY_TERMS, EVENT_ACTION_TNC_LOGIN_STAY_AFTER_TRY_DECLINE)
    }

    fun trackTermsAndConditionsDeclined() {
        appendDimensionForClientId(eventBuilder)
        trackLabellessEvent(EVENT_CATEGORY_TERMS, EVENT_ACTION_TNC_LOGIN_LOGOUT_AFTER_TRY_DECLINE)
    }

    fun trackTermsAndConditionsAccepted() {
        appendDimensionForClientId(eventBuilder)
        trackLabellessEvent(EVENT_CATEGORY_TERMS, EVENT_ACTION_TNC_LOGIN_ACCEPTED)
    }

    /**
     * The context and URL dimensions must be appended before trackEvent, because trackEvent sends
     * and then resets eventBuilder. Appended afterwards, they would land on the next event
     * instead.
     */
    fun trackPromoMessageActionPerformed(eventLabel: String, contextString: String, url: String) {
        appendDimensionForContext(eventBuilder, contextString)
        appendDimensionForUrl(eventBuilder, url)
        trackEvent(EVENT_CATEGORY_PUSH_MESSAGES, EVENT_ACTION_PROMO_MESSAGE_ACTION_PERFORMED, eventLabel)
    }

    /**
     * The URL dimension goes onto screenViewBuilder first, so trackScreenView sends it with the
     * promo screen view. Login state is always reported as true here.
     */
    fun trackFullscreenPromoOpened(fullscreenUrl: String) {
        appendDimensionForUrl(screenViewBuilder, fullscreenUrl)
        trackScreenView(NAME_FULLSCREEN_PROMO, true)
    }

    fun trackPromoMessageDeleted() {
        appendDimensionForClientId(eventBuilder)
        trackLabellessEvent(EVENT_CATEGORY_PUSH_MESSAGES, EVENT_ACTION_PROMO_MESSAGE_INBOX_DELETE)
    }

    /**
     * Only fills the three fields; the caller must follow with sendEvent, or the values wait on
     * eventBuilder for the next event.
     */
    private fun setupFullEventBuilder(eventCategory: String,
                                      eventAction: String, eventLabel: String) {
        eventBuilder.setCategory(eventCategory)
        eventBuilder.setAction(eventAction)
        eventBuilder.setLabel(eventLabel)
    }

    private fun setupLabellessEventBuilder(eventCategory: String,
                                           eventAction: String) {
        eventBuilder.setCategory(eventCategory)
        eventBuilder.setAction(eventAction)
    }

    fun trackTokenExpired() {
        appendDimensionForClientId(eventBuilder)
        trackEvent(EVENT_CATEGORY_UX, EVENT_ACTION_TOKENS, EVENT_LABEL_TOKEN_EXPIRED)
    }

    /**
     * Reports the screen name to UsageTracking, but the only hit sent is an event, not a screen
     * view.
     */
    fun trackLoginEvent(screenName: String, eventAction: String, eventLabel: String) {
        UsageTracking.instance(context).trackScreenView(screenName)
        appendDimensionForClientId(eventBuilder)
        trackEvent(EVENT_CATEGORY_REGISTRATION_AND_LOGIN, eventAction, eventLabel)
    }

    /**
     * The label is the link as rebuilt by decorateExternalLinkEventLabel, so the event records the
     * same tracking query string the link receives.
     */
    fun trackExternalLinkEvent(eventAction: String, eventLabel: String) {
        appendDimensionForClientId(eventBuilder)
        eventBuilder.setCategory(EVENT_CATEGORY_EXTERNAL_LINKS)
        eventBuilder.setAction(eventAction)
        eventBuilder.setLabel(decorateExternalLinkEventLabel(eventLabel))
        sendEvent()
    }

    /**
     * The chain id goes out prefixed by appendDimensionForMyOffersChainSelected.
     */
    fun trackMyOffersChainSelected(chainID: String) {
        appendDimensionForClientId(eventBuilder)
        eventBuilder.setCategory(EVENT_CATEGORY_MY_OFFERS)
        eventBuilder.setAction(EVENT_ACTION_MYOFFERS_CHAIN_SELECTION)
        eventBuilder.setLabel(EVENT_LABEL_MYOFFERS_CHAIN_SELECTION)
        appendDimensionForMyOffersChainSelected(eventBuilder, chainID)
        sendEvent()
    }

    /**
     * Sends the chain and the offer count in a single event. The count goes out as text; for
     * example, 0 offers become "0".
     */
    fun trackMyOffersAvailableOffers(numberOfOffers: Int, chaindId: String) {
        appendDimensionForClientId(eventBuilder)
        eventBuilder.setCategory(EVENT_CATEGORY_MY_OFFERS)
        eventBuilder.setAction(EVENT_ACTION_MYOFFERS_OFFER_LIST)
        eventBuilder.setLabel(EVENT_LABEL_MYOFFERS_OFFER_LIST)
        appendDimensionForMyOffersChainSelected(eventBuilder, chaindId)
        appendDimensionForMyOffersAvailableOffers(eventBuilder, numberOfOffers)
        sendEvent()
    }

    fun trackMyOffersOfferDetailOpened(offerName: String) {
        appendDimensionForClientId(eventBuilder)
        eventBuilder.setCategory(EVENT_CATEGORY_MY_OFFERS)
        eventBuilder.setAction(EVENT_ACTION_MYOFFERS_OFFER_DETAIL)
        eventBuilder.setLabel(EVENT_LABEL_MYOFFERS_OFFER_DETAIL)
        appendDimensionForMyOffersOfferDetailOpened(eventBuilder, offerName)
        sendEvent()
    }

    fun trackPDFVersionOpened() {
        appendDimensionForClientId(eventBuilder)
        eventBuilder.setCategory(EVENT_CATEGORY_MY_OFFERS)
        eventBuilder.setAction(EVENT_ACTION_MYOFFERS_OFFER_PDF)
        eventBuilder.setLabel(EVENT_LABEL_MYOFFERS_OFFER_PDF)
        sendEvent()
    }

    /**
     * Action and label come from the caller. The URL uses dimension slot 7, the same slot as
     * appendDimensionForUrl, so it overwrites any URL already set on eventBuilder.
     */
    fun trackPondusAction(actionName: String, label: String, url: String) {
        appendDimensionForClientId(eventBuilder)
        eventBuilder.setCategory(EVENT_CATEGORY_PONDUS)
        eventBuilder.setAction(actionName)
        eventBuilder.setLabel(label)
        appendDimensionForPondusActionUrl(eventBuilder, url)
        sendEvent()
    }

    fun trackPondusLoginSuccessful(url: String) {
        appendDimensionForClientId(eventBuilder)
        eventBuilder.setCategory(EVENT_CATEGORY_PONDUS)
        eventBuilder.setAction(EVENT_ACTION_PONDUS_LOGIN_SUCCESSFUL)
        eventBuilder.setLabel(EVENT_LABEL_PONDUS_LOGIN_SUCCESSFUL)
        appendDimensionForPondusActionUrl(eventBuilder, url)
        sendEvent()
    }

    /**
     * Besides category, action and label, this hit carries only two custom dimensions: the
     * animation type and the Ja/Nei click flag.
     */
    fun trackMyOffersClickPerformed(animationTypeString: String, hasClicked: Boolean) {
        eventBuilder.setCategory(EVENT_CATEGORY_MY_OFFERS)
        eventBuilder.setAction(EVENT_ACTION_MYOFFERS_CLICK_HELP)
        eventBuilder.setLabel(EVENT_LABEL_MYOFFERS_CLICK)
        appendDimensionForMyOffersClickAnimationType(eventBuilder, animationTypeString)
        appendDimensionForMyOffersClickPerformed(eventBuilder, hasClicked)
        sendEvent()
    }

    /**
     * Writes the flag into slot 1 as the text "true" or "false".
     */
    private fun appendLoginSessionDimension(hitBuilder: HitBuilder<*>, isLoggedIn: Boolean) {
        hitBuilder.setCustomDimension(CUSTOM_DIMENSION_LOGIN_STATE, if (isLoggedIn) "true" else "false")
    }

    private fun appendDimensionForTotalAvailableCoupons(hitBuilder: HitBuilder<*>, numberOfCoupons: Int) {
        hitBuilder.setCustomDimension(CUSTOM_DIMENSION_KUPONGER_AVAILABLE, numberOfCoupons.toString())
    }

    private fun appendDimensionForActiveCoupons(hitBuilder: HitBuilder<*>, activeCoupons: Int) {
        hitBuilder.setCustomDimension(CUSTOM_DIMENSION_KUPONGER_ACTIVE, activeCoupons.toString())
    }

    private fun appendDimensionForAvailableCoupons(hitBuilder: HitBuilder<*>, availableCoupons: Int) {
        hitBuilder.setCustomDimension(CUSTOM_DIMENSION_KUPONGER_NON_ACTIVE, availableCoupons.toString())
    }

    private fun appendDimensionForAvailableStores(hitBuilder: HitBuilder<*>, numberOfStores: Int) {
        hitBuilder.setCustomDimension(CUSTOM_DIMENSION_KUNDEAVIS_DISCOUNT_AVAILABLE, numberOfStores.toString())
    }

    private fun appendDimensionForChosenStoreForDiscount(hitBuilder: HitBuilder<*>, storeId: String) {
        hitBuilder.setCustomDimension(CUSTOM_DIMENSION_KUNDEAVIS_DISCOUNT_STORE_CHOSEN, storeId)

    }

    private fun appendDimensionForActivatedCoupon(hitBuilder: HitBuilder<*>, couponId: String) {
        hitBuilder.setCustomDimension(CUSTOM_DIMENSION_KUPONGER_ACTIVATED, couponId)
    }

    /**
     * Reads clientId at call time, so a later call overwrites the slot with the id current at that
     * moment.
     */
    private fun appendDimensionForClientId(hitBuilder: HitBuilder<*>) {
        hitBuilder.setCustomDimension(CUSTOM_DIMENSION_CLIENT_ID, clientId)
    }

    /**
     * Passes userId on as given, including null when UsageTracking has none.
     */
    private fun appendDimensionForUserId(hitBuilder: HitBuilder<*>, userId: String?) {
        hitBuilder.setCustomDimension(CUSTOM_DIMENSION_USER_ID, userId)
    }

    /**
     * setCustomMetric takes a Float, so the count is converted; for example, 1 becomes 1.0f.
     */
    private fun appendCouponCounterMetricForSession(hitBuilder: HitBuilder<*>, couponCount: Int) {
        hitBuilder.setCustomMetric(CUSTOM_METRIC_COUPONS_COUNT, couponCount.toFloat())
    }

    private fun appendDimensionForContext(hitBuilder: HitBuilder<*>, contextString: String) {
        hitBuilder.setCustomDimension(CUSTOM_DIMENSION_CONTEXT, contextString)
    }

    private fun appendDimensionForUrl(hitBuilder: HitBuilder<*>, url: String) {
        hitBuilder.setCustomDimension(CUSTOM_DIMENSION_URL, url)
    }

    /**
     * Prefixes the id; for example, chain "7" is stored as "Kjede: 7".
     */
    private fun appendDimensionForMyOffersChainSelected(hitBuilder: HitBuilder<*>, chainID: String) {
        hitBuilder.setCustomDimension(CUSTOM_DIMENSION_MYOFFERS_CHAIN_SELECTED, "Kjede: " + chainID)
    }

    private fun appendDimensionForMyOffersAvailableOffers(hitBuilder: HitBuilder<*>, availableOffers: Int) {
        hitBuilder.setCustomDimension(CUSTOM_DIMENSION_MYOFFERS_AVAILABLE_OFFERS, availableOffers.toString())
    }

    private fun appendDimensionForMyOffersOfferDetailOpened(hitBuilder: HitBuilder<*>, offerName: String) {
        hitBuilder.setCustomDimension(CUSTOM_DIMENSION_MYOFFERS_OFFER_DETAIL_OPENED, offerName)
    }

    /**
     * Writes to the same slot as appendDimensionForUrl.
     */
    private fun appendDimensionForPondusActionUrl(hitBuilder: HitBuilder<*>, url: String) {
        hitBuilder.setCustomDimension(CUSTOM_DIMENSION_URL, url)
    }

    private fun appendDimensionForMyOffersClickAnimationType(hitBuilder: HitBuilder<*>, clickAnimationType: String) {
        hitBuilder.setCustomDimension(CUSTOM_DIMENSION_MYOFFERS_CLICK_ANIMATION_TYPE, clickAnimationType)
    }

    /**
     * Stores "Ja" for true and "Nei" for false.
     */
    private fun appendDimensionForMyOffersClickPerformed(hitBuilder: HitBuilder<*>, clickPerformed: Boolean) {
        hitBuilder.setCustomDimension(CUSTOM_DIMENSION_MYOFFERS_CLICK_PERFORMED, if (clickPerformed) "Ja" else "Nei")
    }

    /**
     * Worked example with label "offers", client id "c1" and user id "u9". The label has no "?",
     * so utm_id follows "?" and gives "offers?utm_id=10". The label now has a "?", so the client
     * id follows "&" and gives "offers?utm_id=10&cid=c1", and the user id then adds "&uid=u9". A
     * label that already has a query, such as "offers?a=1", gets "&utm_id=10" first. Each step
     * picks its separator from the label built so far.
     */
    fun attachTrackerIdsToUrl(eventLabel: String): String {
        var decoratedEventLabel = eventLabel
        decoratedEventLabel += getAppendageSymbol(decoratedEventLabel) + UTM_ID
        decoratedEventLabel += appendClientIdToEventLabel(decoratedEventLabel)
        if (userId != null) {
            decoratedEventLabel += appendUserIdToEventLabel(decoratedEventLabel)
        }
        return decoratedEventLabel
    }

    /**
     * Builds exactly the same string as attachTrackerIdsToUrl, by the same steps.
     * trackExternalLinkEvent uses the result as the event label.
     */
    fun decorateExternalLinkEventLabel(eventLabel: String): String {
        var decoratedEventLabel = eventLabel
        decoratedEventLabel += getAppendageSymbol(decoratedEventLabel) + UTM_ID
        decoratedEventLabel += appendClientIdToEventLabel(decoratedEventLabel)
        if (userId != null) {
            decoratedEventLabel += appendUserIdToEventLabel(decoratedEventLabel)
        }
        return decoratedEventLabel
    }

    /**
     * Returns only the suffix, separator included, and the caller appends it. From both URL
     * helpers the label already holds a "?" by this point, so the separator is "&".
     */
    private fun appendClientIdToEventLabel(eventLabel: String): String {
        return getAppendageSymbol(eventLabel) + AMP_CLIENT_ID + clientId
    }

    /**
     * Reads userId again here. Callers must check it for null first, because Kotlin string
     * concatenation would otherwise write "null" into the label.
     */
    private fun appendUserIdToEventLabel(eventLabel: String): String {
        return getAppendageSymbol(eventLabel) + AMP_USER_ID + userId
    }

    // Separator for the next query parameter: "?" if the label has no query yet, otherwise "&"
    private fun getAppendageSymbol(eventLabel: String): String {
        return if (!eventLabel.contains(QUESTION_SIGN)) QUESTION_SIGN else AMPERSAND_SIGN
    }

    /**
     * Custom dimension numbers are slot indices passed to setCustomDimension, and each must match
     * the slot defined for that dimension in the analytics property. Numbers missing from this
     * list are slots this class never writes.
     */
    companion object {

        private const val CUSTOM_DIMENSION_LOGIN_STATE = 1
        private const val CUSTOM_DIMENSION_USER_ID = 3
        private const val CUSTOM_DIMENSION_CLIENT_ID = 4
        private const val CUSTOM_DIMENSION_CONTEXT = 6
        /**
         * Used by both appendDimensionForUrl and appendDimensionForPondusActionUrl, so the two
         * write the same slot.
         */
        private const val CUSTOM_DIMENSION_URL = 7
        private const val CUSTOM_DIMENSION_KUNDEAVIS_DISCOUNT_AVAILABLE = 10
        private const val CUSTOM_DIMENSION_KUNDEAVIS_DISCOUNT_STORE_CHOSEN = 11
        private const val CUSTOM_DIMENSION_MYOFFERS_CLICK_ANIMATION_TYPE = 12
        private const val CUSTOM_DIMENSION_KUPONGER_AVAILABLE = 15
        private const val CUSTOM_DIMENSION_KUPONGER_ACTIVE = 16
        private const val CUSTOM_DIMENSION_KUPONGER_NON_ACTIVE = 17
        private const val CUSTOM_DIMENSION_KUPONGER_ACTIVATED = 18
        private const val CUSTOM_DIMENSION_MYOFFERS_CLICK_PERFORMED = 19
        private const val CUSTOM_DIMENSION_MYOFFERS_CHAIN_SELECTED = 20
        private const val CUSTOM_DIMENSION_MYOFFERS_AVAILABLE_OFFERS = 21
        private const val CUSTOM_DIMENSION_MYOFFERS_OFFER_DETAIL_OPENED = 22

        /**
         * Metric slots are numbered separately from dimension slots, so sharing the value 1 with
         * the login-state dimension causes no clash.
         */
        private const val CUSTOM_METRIC_COUPONS_COUNT = 1

        private const val AMP_USER_ID = "uid="

        private const val EVENT_LABEL_EMPTY = ""
        private const val EVENT_LABEL_NO = "NO"
        private const val EVENT_LABEL_YES = "YES"
        private const val EVENT_LABEL_OPEN = "Åpne"
        private const val EVENT_LABEL_PARTNER_SWITCH = "Bytte samvirkelag"
        private const val EVENT_LABEL_TOKEN_EXPIRED = "Token expired"
        private const val EVENT_LABEL_MYOFFERS_CHAIN_SELECTION = "Valg av kjede"
        private const val EVENT_LABEL_MYOFFERS_OFFER_LIST = "Tilbudsliste"
        private const val EVENT_LABEL_MYOFFERS_OFFER_PDF = "Åpnet PDF-versjon"
        private const val EVENT_LABEL_MYOFFERS_OFFER_DETAIL = "Tilbudsdetalj"
        private const val EVENT_LABEL_MYOFFERS_CLICK = " Animasjon"
        private const val EVENT_LABEL_PONDUS_LOGIN_SUCCESSFUL = "Innlogging vellykket"

        private const val EVENT_CATEGORY_KUPONGER = "Kuponger"
        private const val EVENT_CATEGORY_STORE_OPENINGHOURS = "Butikk - åpningstider"
        private const val EVENT_CATEGORY_STORE_KUNDEAVIS = "Butikk - kundeavis"
        private const val EVENT_CATEGORY_EXTERNAL_APP = "Eksterne apper"
        private const val EVENT_CATEGORY_REGISTRATION_AND_LOGIN = "Innlogging og registrering"
        private const val EVENT_CATEGORY_UX = "UX"
        private const val EVENT_CATEGORY_PUSH_MESSAGES = "Pushmeldinger"
        private const val EVENT_CATEGORY_SETTINGS = "Innstillinger"
        private const val EVENT_CATEGORY_EXTERNAL_BENEFIT_ACCOUNT = "Fordelsregnskap"
        private const val EVENT_CATEGORY_TERMS = "Vilkår og betingelser"
        private const val EVENT_CATEGORY_EXTERNAL_LINKS = "Eksterne linker"
        private const val EVENT_CATEGORY_MY_OFFERS = "MinKundeavis"
        private const val EVENT_CATEGORY_PONDUS = "Pondus"

        private const val EVENT_ACTION_AKTIVERE_KUPONG = "Aktivere"
        private const val EVENT_ACTION_USER_LOGGED_OUT = "Bruker logget ut"
        private const val EVENT_ACTION_MENU = "Meny"
        private const val EVENT_ACTION_PUSH_NOTIFICATION_OPEN = "Pushmelding åpne"
        private const val EVENT_ACTION_TOKENS = "Tokens"
        private const val EVENT_ACTION_PROMO_MESSAGE_ACTION_PERFORMED = "Melding handlingsknapp"
        private const val EVENT_ACTION_PROMO_MESSAGE_INBOX_DELETE = "Meldingsinnboks slette melding"
        private const val EVENT_ACTION_TNC_LOGIN_ACCEPTED = "Vilkårsendring godtatt"
        private const val EVENT_ACTION_TNC_LOGIN_SHOW = "Vilkårsendring vis nye vilkår"
        private const val EVENT_ACTION_TNC_LOGIN_LOGOUT_AFTER_TRY_DECLINE = "Vilkårsendring logg ut"
        private const val EVENT_ACTION_TNC_LOGIN_STAY_AFTER_TRY_DECLINE = "Vilkårsendring bli værende etter forsøk på avslag"
        private const val EVENT_ACTION_TNC_LOGIN_TRY_DECLINE = "Vilkårsendring forsøk på avslag"
        private const val EVENT_ACTION_EXTERNAL_BENEFIT_ACCOUNT_OPENED_EXTERNAL_STATEMENT = "Fordelsregnskap åpne eksternt regnskap"
        private const val EVENT_ACTION_MYOFFERS_CHAIN_SELECTION = "MinKundeavis kjedevalg"
        private const val EVENT_ACTION_MYOFFERS_OFFER_LIST = "Se tilbudsliste"
        private const val EVENT_ACTION_MYOFFERS_OFFER_DETAIL = "Åpne tilbudsdetalj"
        private const val EVENT_ACTION_MYOFFERS_OFFER_PDF = "Åpnet PDF-versjon"
        private const val EVENT_ACTION_MYOFFERS_CLICK_HELP = "Klikkhjelp"
        private const val EVENT_ACTION_PONDUS_LOGIN_SUCCESSFUL = "Pondus - Innlogging vellykket"


        private const val NAME_HOME = "Hovedside"
        private const val NAME_MINE_KUPONGER = "Mine kuponger"
        private const val NAME_FULLSCREEN_PROMO = "Fullskjermspromo"
        private const val NAME_KUNDEAVIS = "Kundeavis"

        /**
         * The first query parameter the URL helpers add, placed before cid and uid.
         */
        private const val UTM_ID = "utm_id=10"
        private const val AMP_CLIENT_ID = "cid="
        /**
         * getAppendageSymbol looks for QUESTION_SIGN in the label to choose between these two
         * separators.
         */
        private const val QUESTION_SIGN = "?"
        private const val AMPERSAND_SIGN = "&"
    }
}
