/*
 * Shows the member's coupons beneath their membership card, lets them activate coupons and keeps
 * the list in step with the server. onCreate reads the stored profile and hands it straight to
 * onUserProfileFetched, which runs loadData: the cached coupons are shown first, then a server
 * fetch is started whose result returns through onCouponsFetched and is merged into the list.
 * Activation starts in onActivate with a CouponActivationTask held in activeTasks; its callbacks
 * refresh the row and title and flash the colours. Tasks are cancelled in onPause and onStop, and
 * the refresh receiver is made in onStart and unregistered in onStop.
 */
package no.meldenia.members.coupons

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.tortevio.aquarius.utils.CollectionUtils
import no.meldenia.members.R
import no.meldenia.members.analytics.UsageTrackerFacade
import no.meldenia.members.coupons.remote.CouponFacade
import no.meldenia.members.coupons.remote.CouponTracker
import no.meldenia.members.domain.Coupon
import no.meldenia.members.domain.UserProfile
import no.meldenia.members.login.profile.UserProfileTaskListener
import no.meldenia.members.login.profile.UserProfileStore
import no.meldenia.members.membercard.storage.MembershipPersistor
import no.meldenia.members.membercard.view.MemberCardView
import no.meldenia.members.utils.CoopErrorHandler
import no.meldenia.members.utils.FontHelper
import no.meldenia.members.utils.RefreshCouponsBroadcastReceiver
import no.meldenia.members.utils.badge.IconBadgeHelper
import no.meldenia.members.webview.GenericWebViewActivity

/**
 * The activity is its own listener for coupon rows, the facade, activation tasks, the empty-state
 * card, refresh broadcasts and profile loading, so every result comes back to a method of this
 * class.
 */
class CouponListActivity : AppCompatActivity(), SwipeRefreshLayout.OnRefreshListener, CouponView.CouponActivationHandler, CouponActivationCallback, CouponFacadeCallback, NoCouponsCardListener, RefreshCouponBroadcastListener, UserProfileTaskListener {

    /**
     * Built on first use through the factory classes at the bottom; the first use is in loadData,
     * after onCreate has begun, so the activity is usable as a Context by then.
     */
    private val iconBadgeHelper: IconBadgeHelper by lazy(IconBadgeHelperFactory())
    private val couponFacade: CouponFacade by lazy(CouponFacadeFactory())

    /**
     * Backs the adapter by position; it is replaced whole by fetchCoupons and mergeCoupons, never
     * changed in place, and each replacement must be followed by an adapter notify.
     */
    private var coupons: List<Coupon> = listOf()
    private var couponLoadTask: AsyncTask<Void, Void, List<Coupon>>? = null
    /**
     * Null until the first activation; setupColorHelper then creates it once and reuses it.
     */
    private var couponColorHelper: ActivationColorAnimator? = null
    private val errorHandler = CoopErrorHandler(this)
    /**
     * Running activation tasks keyed by coupon, so lookups depend on Coupon equality; an entry
     * leaves through onRemoveCouponFromActivationMap, or all are cancelled and cleared in
     * cancelTasks.
     */
    private val activeTasks = HashMap<Coupon, AsyncTask<*, *, *>>()
    private var receiver: RefreshCouponsBroadcastReceiver? = null
    /**
     * Assigned in initTrackerHelper during loadData; onResume reads it, so loadData must have run
     * from onCreate first.
     */
    private lateinit var trackerHelper: UsageTrackerFacade
    private lateinit var userProfile: UserProfile
    private lateinit var couponAdapter: CouponAdapter

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        loadUserProfile()
    }

    /**
     * The store answers synchronously, and the result still goes through the listener method so
     * both paths end in loadData.
     */
    private fun loadUserProfile() {
        val profileStore = UserProfileStore.getInstance(this)
        userProfile = profileStore.userProfile
        this.onUserProfileFetched(userProfile)
    }

    override fun onUserProfileFetched(userProfile: UserProfile) {
        this.userProfile = userProfile
        loadData()
    }

    override fun onUserProfileFetchFailed(e: Exception) {
        errorHandler.handleError(e)
    }

    /**
     * Order matters: the cache is read before setupViews so updateEmptyState sees it; views and
     * couponAdapter exist before the server fetch, whose callbacks use them; the tracker is ready
     * before onResume.
     */
    private fun loadData() {
        fetchCoupons()
        setupViews()
        refreshCoupons()
        loadCouponsForMembership()
        refreshBadge()
        initTrackerHelper()
    }

    /**
     * The facade has saved the fresh list; it is merged so rows already shown keep their instances
     * and any activation state held in them.
     */
    override fun onCouponsFetched(couponList: List<Coupon>) {
        mergeCoupons(couponList)
        updateTitle(false)
        couponAdapter.notifyDataSetChanged()
        updateListVisibility()
        // Coupons that just arrived are marked as seen as well, since the member is looking at
        // them.
        loadCouponsForMembership()
    }

    /**
     * The list is shown even on failure, so cached coupons stay visible under the error.
     */
    override fun onCouponFetchingError(e: Exception) {
        showRecyclerView()
        handleCouponError(e)
    }

    private fun fetchCoupons() {
        coupons = couponFacade.getCachedCoupons()
    }

    private fun setupViews() {
        setContentView(R.layout.coupon_list_activity)
        setupToolbar()
        setupMemberCard()
        setupSwipeRefresh()
        setupRecyclerView()
        updateEmptyState()
    }

    private fun setupToolbar() {
        if (supportActionBar != null) {
            val actionBar = supportActionBar
            actionBar?.elevation = 0f
        }
        supportActionBar?.setHomeActionContentDescription(R.string.content_description_back)
        FontHelper.setActionBarFont(supportActionBar, this, getString(R.string.coupon_list_title))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun setupMemberCard() {
        // Requires an active membership: a null result throws at the !! below.
        val activeMembership = userProfile.getActiveMembership(this)
        (findViewById<View>(R.id.memberCardView) as MemberCardView).setMembership(activeMembership!!.scanInfo)
        (findViewById<View>(R.id.memberCardView) as MemberCardView).setBarcodeVisible(!userProfile.hasActiveMobilePayFeature())
    }

    private fun updateTitle(animate: Boolean) {
        // Title choice: an empty list gives an empty title; otherwise one activated coupon gives
        // the singular text, for example three give the plural text with the count 3, and none
        // give the no-active text.
        val activatedCouponsCount = activatedCouponsCount
        val string = if (CollectionUtils.isEmpty(coupons)) "" else if (activatedCouponsCount == 1) {
            getString(R.string.coupon_list_one_active_coupon)
        } else if (activatedCouponsCount > 0) {
            getString(R.string.coupon_list_active_coupons, activatedCouponsCount)
        } else {
            getString(R.string.coupon_list_no_active_coupons)
        }
        (findViewById<View>(R.id.memberCardView) as MemberCardView).showTitle(string, animate)
    }

    private fun setupSwipeRefresh() {
        (findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout).setColorSchemeResources(R.color.colorPrimary)
        (findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout).setOnRefreshListener(this)
    }

    override fun onRefresh() {
        // The swipe spinner is swapped for the progress bar, which stays visible until
        // updateListVisibility or handleCouponError hides it.
        if ((findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout).isRefreshing) {
            (findViewById<View>(R.id.progressBar) as ProgressBar).visibility = View.VISIBLE
            (findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout).isRefreshing = false
            refreshCoupons()
        }
    }

    private fun setupRecyclerView() {
        (findViewById<View>(R.id.recyclerView) as RecyclerView).setHasFixedSize(true)
        (findViewById<View>(R.id.recyclerView) as RecyclerView).layoutManager = LinearLayoutManager(this)
        couponAdapter = CouponAdapter()
        (findViewById<View>(R.id.recyclerView) as RecyclerView).adapter = couponAdapter
    }

    private fun refreshCoupons() {
        couponFacade.getCouponsFromServer()
    }

    /**
     * With no active membership or no number, nothing is marked as seen.
     */
    private fun loadCouponsForMembership() {
        val activeMembership = userProfile.getActiveMembership(this)
        val number = activeMembership?.number
        if (number != null) {
            couponFacade.setAllCouponsSeenForMembership(number)
        }
    }

    private fun refreshBadge() {
        // The badge is reset to zero because opening this screen counts as seeing the coupons.
        iconBadgeHelper.setCouponBadgeCount(0)
        iconBadgeHelper.displayBadgeCount()
    }

    /**
     * Only toggles the list; the no-coupons card is shown after a server result, in
     * updateListVisibility.
     */
    private fun updateEmptyState() {
        if (CollectionUtils.isNotEmpty(coupons)) {
            showRecyclerView()
        } else {
            hideRecyclerView()
        }
    }

    private fun hideRecyclerView() {
        (findViewById<View>(R.id.recyclerView) as RecyclerView).visibility = View.GONE
    }

    private fun hideProgressBar() {
        (findViewById<View>(R.id.progressBar) as ProgressBar).visibility = View.GONE
    }

    private fun showNoCouponsCard() {
        (findViewById<View>(R.id.noCouponCard) as NoCouponsCardView).setListener(this)
        (findViewById<View>(R.id.noCouponCard) as NoCouponsCardView).visibility = View.VISIBLE
        (findViewById<View>(R.id.noCouponCard) as NoCouponsCardView).playAnimation()
    }

    private fun showRecyclerView() {
        val recyclerView = findViewById<View>(R.id.recyclerView)
        // Fades in only when the list was GONE, so repeated calls do not restart the fade.
        if (recyclerView!!.visibility == View.GONE) {
            recyclerView.alpha = 0f
            recyclerView.visibility = View.VISIBLE
            recyclerView.animate().alpha(1.0f).start()
        }
    }

    override fun onStart() {
        super.onStart()
        // The title animates each time the activity becomes visible, reflecting any count change
        // since.
        updateTitle(true)
        // A new receiver is made on each start, paired with the unregister in onStop.
        initReceiver()
    }

    override fun onResume() {
        super.onResume()
        trackerHelper.trackScreenView("Mine kuponger", true)
    }

    private fun initTrackerHelper() {
        trackerHelper = UsageTrackerFacade(this)
    }

    private fun initReceiver() {
        receiver = RefreshCouponsBroadcastReceiver(this, this)
    }

    override fun onDoRefresh() {
        refreshCoupons()
    }

    override fun onPause() {
        // Runs in both onPause and onStop; the second call finds nothing left to cancel.
        cancelTasks()
        super.onPause()
    }

    override fun onStop() {
        unregisterTrackingReceiver()
        cancelTasks()
        super.onStop()
    }

    private fun unregisterTrackingReceiver() {
        unregisterReceiver(receiver)
    }

    private fun cancelTasks() {
        if (couponLoadTask != null) {
            // cancel(true) allows the running task thread to be interrupted.
            couponLoadTask!!.cancel(true)
            couponLoadTask = null
        }
        for (task in activeTasks.values) {
            task.cancel(true)
        }
        activeTasks.clear()
    }

    private fun updateListVisibility() {
        // An empty result replaces the list with the no-coupons card.
        hideProgressBar()
        if (coupons.isEmpty()) {
            hideRecyclerView()
            showNoCouponsCard()
        } else {
            showRecyclerView()
        }
    }

    // Coupons already in the list are kept as the existing instances; new ones are added as received.
    private fun mergeCoupons(list: List<Coupon>) {
        // Order follows the new list, and coupons missing from it are dropped. Example: shown
        // offers 1 and 2, new list 2 and 3, so the result is the existing instance for 2, then the
        // new coupon 3.
        val merged = ArrayList<Coupon>()
        for (coupon in list) {
            var offerIdClash = false
            for (existing in coupons) {
                if (coupon.offerId == existing.offerId) {
                    merged.add(existing)
                    offerIdClash = true
                }
            }
            if (!offerIdClash) {
                merged.add(coupon)
            }
        }
        coupons = merged
    }

    private fun handleCouponError(e: Exception) {
        // Errors that need action go to the handler; others appear as a snackbar of the coupon
        // error text plus the handler's message; the progress bar is hidden either way.
        if (errorHandler.actionIsRequired(e)) {
            errorHandler.handleError(e)
        } else {
            showSnackbar("" + getString(R.string.error_coupons) + " " + errorHandler.getErrorMessage(e))
        }
        hideProgressBar()
    }

    private fun showSnackbar(message: String) {
        // Stays until the member taps the close action, which SnackbarDismissListener wires up.
        val snackbar = Snackbar.make(findViewById(R.id.couponContentContainer), message, Snackbar.LENGTH_INDEFINITE)
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.white))
        snackbar.setAction(R.string.content_description_close, SnackbarDismissListener(snackbar))
        snackbar.show()
    }

    override fun onCardClicked() {
        startActivity(GenericWebViewActivity.createIntent(this, "https://cdcimg.example/htmldata/medlemsfordeler/index.html", R.string.member_benefits_title, null, true, "Medlemsfordeler"))
    }

    override fun onActivate(coupon: Coupon) {
        val couponActivationTask = CouponActivationTask(this, coupon, this)
        // Stored before execute so the task's callbacks can find and remove it; the argument is
        // the profile's membership matching the persisted selected number.
        activeTasks[coupon] = couponActivationTask
        couponActivationTask.execute(userProfile.getMembershipByNumber(MembershipPersistor(this).selectedMembershipNumber))
    }

    override fun onRemoveCouponFromActivationMap(coupon: Coupon) {
        // Clears the row's busy flag and forgets the task, called when the task is done with the
        // coupon.
        coupon.isActivating = false
        activeTasks.remove(coupon)
    }

    override fun onActivationFinished(coupon: Coupon) {
        updateCouponRow(coupon)
    }

    override fun onActivationError(e: Exception) {
        // Redraws all rows so a row left in its activating state is shown again from its coupon.
        couponAdapter.notifyDataSetChanged()
        errorHandler.handleErrorIfNecessary(e)
        val localizedMessage = e.localizedMessage
        showSnackbar(localizedMessage)
    }

    override fun onActivated(coupon: Coupon) {
        trackCouponActivation(coupon)
        updateTitle(false)
        (findViewById<View>(R.id.memberCardView) as MemberCardView).playPulseAnimation()
        // The colour animator is made at the first activation during the lifetime of this
        // activity; each activation flashes the colours unless a flash is still running.
        setupColorHelper()
    }

    private fun trackCouponActivation(coupon: Coupon) {
        CouponTracker.trackCouponActivation(trackerHelper, coupon, coupons)
    }

    override fun onDestroy() {
        super.onDestroy()
        couponFacade.stopTasks()
    }

    /**
     * Animates from the primary colour to the active-coupon colour, painting the action bar, the
     * member card and, on API 21 and above, a darker status bar on each step.
     */
    private fun setupColorHelper() {
        if (couponColorHelper == null) {
            couponColorHelper = ActivationColorAnimator(ContextCompat.getColor(this, R.color.colorPrimary),
                ContextCompat.getColor(this, R.color.coupon_active),
                object : ActivationColorAnimator.ColorChangedCallback {
                    override fun onColorChanged(color: Int) {
                        if (supportActionBar != null) {
                            supportActionBar!!.setBackgroundDrawable(ColorDrawable(color))
                        }
                        (findViewById<View>(R.id.memberCardView) as MemberCardView).setBackgroundColor(color)
                        if (Build.VERSION.SDK_INT >= 21) {
                            // Factor 0.6 keeps the status bar darker than the toolbar in the same
                            // hue.
                            window.statusBarColor = scaleColor(color, 0.6f)
                        }
                    }
                })
        }
        // A flash still running is not restarted, so quick repeated activations do not stack.
        if (!couponColorHelper!!.isRunning) {
            couponColorHelper!!.start()
        }
    }

    private fun updateCouponRow(coupon: Coupon) {
        for (i in coupons.indices) {
            // Matches by Coupon equality; the row is notified to rebind, and if it is on screen
            // the animation runs on its view straight away, stopping at the first visible match.
            if (coupon == coupons[i]) {
                coupon.isActivating = false
                val holder = (findViewById<View>(R.id.recyclerView) as RecyclerView).findViewHolderForAdapterPosition(i)
                couponAdapter.notifyItemChanged(i)
                if (holder is CouponAdapter.CouponViewHolder) {
                    holder.getCouponView().showActivationAnimation(coupon)
                    holder.getCouponView().setActivatingState(coupon.isActivating)
                    return
                }
            }
        }
    }

    /**
     * Counts coupons carrying an activation date, read fresh from the list on every access.
     */
    private val activatedCouponsCount: Int
        get() {
            var count = 0
            for (coupon in coupons) {
                if (coupon.activationDate != null) {
                    count++
                }
            }
            return count
        }

    /**
     * Reads the coupons field live on every call, so replacing the list and notifying is enough to
     * update rows.
     */
    private inner class CouponAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        inner class CouponViewHolder(couponView: CouponView) : RecyclerView.ViewHolder(couponView) {
            private val view: CouponView = couponView

            fun getCouponView(): CouponView {
                return view
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Rows are built in code with full width and wrapped height, each routing activation
            // taps back to the activity.
            val couponView = CouponView(this@CouponListActivity)
            couponView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            couponView.setCouponActivationHandler(this@CouponListActivity)
            return CouponViewHolder(couponView)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is CouponViewHolder) {
                // Binds by position, so the position must stay within the current coupons size,
                // which getItemCount keeps.
                holder.getCouponView().bind(coupons[position])
            }
        }

        override fun getItemCount(): Int {
            return coupons.size
        }
    }

    companion object {

        fun createLaunchIntent(context: Context) = Intent(context, CouponListActivity::class.java)

        // Multiplies the red, green and blue channels by the factor and keeps the alpha.
        fun scaleColor(color: Int, factor: Float): Int {
            // Example with factor 0.6: red 100, green 150 and blue 200 become 60, 90 and 120; the
            // top byte is kept through the mask and shift.
            val rgb = color and 0xFFFFFF.inv()
            return Color.argb(rgb shr 24, (((color and 0xFF0000) shr 16) * factor).toInt(), (((color and 65280) shr 8) * factor).toInt(), ((color and 255) * factor).toInt())
        }
    }

    /**
     * Passes the activity as both the context and the coupon callback, so load results arrive in
     * onCouponsFetched or onCouponFetchingError.
     */
    private inner class CouponFacadeFactory : () -> CouponFacade {
        /**
         * Used as the lazy initializer for couponFacade, so the facade is made on first access.
         */
        override fun invoke(): CouponFacade = createCouponFacade()

        private fun createCouponFacade(): CouponFacade = CouponFacade(this@CouponListActivity, this@CouponListActivity)
    }

    /**
     * Used as the lazy initializer for iconBadgeHelper, giving the helper the activity as context.
     */
    private inner class IconBadgeHelperFactory : () -> IconBadgeHelper {
        override fun invoke(): IconBadgeHelper = createIconBadgeHelper()

        private fun createIconBadgeHelper(): IconBadgeHelper = IconBadgeHelper(this@CouponListActivity)
    }
}
