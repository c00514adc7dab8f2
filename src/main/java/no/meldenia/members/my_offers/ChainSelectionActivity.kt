/*
 * Screen that lists a fixed set of store chains, adding one StoreChainItemView per chain to a
 * container, and receives the picked chain as their ChainSelectedCallback. On selection it saves
 * the chain for the currently selected membership number. The launch extra then decides whether
 * the chain is returned to the caller as a result or MyOffersActivity is opened with it. The
 * activity finishes in both cases.
 */
package no.meldenia.members.my_offers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import no.meldenia.members.AppIds.ViewIds
import no.meldenia.members.R
import no.meldenia.members.analytics.UsageTrackerFacade
import no.meldenia.members.domain.offer.StoreChainType
import no.meldenia.members.membercard.storage.MembershipPersistor
import no.meldenia.members.my_offers.offer.MyOffersActivity
import no.meldenia.members.store.SelectedChainStore
import java.util.HashMap

class ChainSelectionActivity : AppCompatActivity(), ChainSelectedCallback {

    /**
     * Lazy, so it is built only once the activity exists, on its first use in onResume.
     */
    private val usageTrackerFacade: UsageTrackerFacade by lazy { UsageTrackerFacade(this) }

    /**
     * Stays false when the extra is absent, which makes a selection return a result instead of
     * opening offers.
     */
    private var isFromMain = false
    private lateinit var list: ArrayList<StoreChainType>
    /**
     * Assigned only in saveChainStore, so reading it before any selection throws
     * UninitializedPropertyAccessException.
     */
    lateinit var chainStore: SelectedChainStore
    private var viewCache: HashMap<Int, View?>? = null

    companion object IntentFactory {
        fun createLaunchIntent(context: Context, isFromMain: Boolean) = Intent(context, ChainSelectionActivity::class.java).apply {
            // This key must match the one read in onCreate.
            putExtra("EXTRA_IS_FROM_MAIN", isFromMain)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.select_offer_by_store_activity)

        isFromMain = intent.getBooleanExtra("EXTRA_IS_FROM_MAIN", false)

        // Has to run before the loop, because list is lateinit.
        populateChainTypes()
        for (chainType in list) {
            val chainView = StoreChainItemView(this)
            chainView.configureView(chainType, this)
            // After the first pass the container comes from the cache.
            findCachedView(ViewIds.storeChainContainer)!!.apply {
                (this as LinearLayout).addView(chainView)
            }

        }
    }

    override fun onResume() {
        super.onResume()
        // Counted on every resume, including a return from another screen.
        usageTrackerFacade.trackScreenView("MinKundeavis kjedevalg", true)
    }

    private fun populateChainTypes() {
        // The order of this list is the order in which the items appear in the container.
        list = arrayListOf(
                StoreChainType.COOP_OBS,
                StoreChainType.COOP_EXTRA,
                StoreChainType.COOP_PRIX,
                StoreChainType.COOP_MARKED,
                StoreChainType.COOP_MEGA,
                StoreChainType.MATKROKEN,
                StoreChainType.OBS_BYGG,
                StoreChainType.COOP_BYGGMIX
        )
    }

    override fun onChainSelected(chainType: StoreChainType) {
        usageTrackerFacade.trackMyOffersChainSelected(chainType.toString())
        // Saved before either path, so the stored chain is current whether a result is returned or
        // offers are opened.
        saveChainStore(chainType)
        if (!isFromMain) {
            val resultIntent = Intent().apply { putExtra("selected_chain_offer_type", chainType) }
            setResult(Activity.RESULT_OK, resultIntent)
        } else {
            // No result is set on this path, and finishing afterwards removes the chooser from the
            // back stack.
            startActivity(MyOffersActivity.createIntent(this, chainType))
        }
        finish()
    }

    private fun saveChainStore(chainType: StoreChainType) {
        chainStore = SelectedChainStore(this)
        val cardNumber = MembershipPersistor(this).getSelectedMembershipNumber()
        chainStore.setSelectedStoreChainForMembership(chainType, cardNumber)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        // Finishes without setting a result, so a caller waiting for one receives RESULT_CANCELED.
        finish()
    }

    // Looks up a view by id and caches the result
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

}
