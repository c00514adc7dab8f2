/*
 * Shows a swipeable sequence of info pages in a ViewPager, with left and right arrow buttons, a
 * page indicator and a button that moves on to payment onboarding. The activity listens to both
 * page swipes and button clicks. Every page change ends up in onPageSelected, which updates arrow
 * visibility, the indicator and the adapter's stored position. Arrow clicks work out the target
 * page from that stored position, so it must stay in step with the pager.
 */
package no.meldenia.members.payment.onboarding.info

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView

import no.meldenia.members.AppIds.ViewIds
import no.meldenia.members.R
import no.meldenia.members.payment.onboarding.PaymentOnBoardingActivity
import no.meldenia.members.payment.onboarding.info.fragments.InfoViewPagerAdapter
import no.meldenia.members.utils.ViewUtils
import no.meldenia.members.utils.font.ProximaNovaBoldButton
import no.meldenia.members.view.page_indikator.PageIndicator

class OnboardingInfoActivity : AppCompatActivity(), ViewPager.OnPageChangeListener, View.OnClickListener {
    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, OnboardingInfoActivity::class.java)
        }
    }

    /**
     * Built on first access in onCreate. Its position field is the one record of the current page
     * that the arrow clicks read.
     */
    private val infoPagerAdapter by lazy {
        InfoViewPagerAdapter(supportFragmentManager, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.onboarding_info_activity)
        findViewById<ViewPager>(ViewIds.infoViewPager).adapter = infoPagerAdapter
        findViewById<ViewPager>(ViewIds.infoViewPager).addOnPageChangeListener(this)

        findViewById<ImageView>(ViewIds.goLeftButton).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.goRightButton).setOnClickListener(this)
        findViewById<ProximaNovaBoldButton>(ViewIds.startVerificationButton).setOnClickListener(this)
    }

    private fun setLeftButtonVisible(visible: Boolean) {
        ViewUtils.ViewVisibility.setVisible(findViewById<ImageView>(ViewIds.goLeftButton), visible)
    }

    private fun setRightButtonVisible(visible: Boolean) {
        ViewUtils.ViewVisibility.setVisible(findViewById<ImageView>(ViewIds.goRightButton), visible)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Nothing to do here
    }

    override fun onPageScrollStateChanged(state: Int) {
        // Nothing to do here
    }

    /**
     * The left arrow is hidden only on position 0, and the right arrow shows only for positions 0
     * and 1. For example, position 2 shows the left arrow and hides the right one.
     */
    override fun onPageSelected(position: Int) {
        setLeftButtonVisible(position > 0)
        setRightButtonVisible(position < 2)

        infoPagerAdapter.position = position

        findViewById<PageIndicator>(ViewIds.pageIndicator).setSelectedDot(position)
    }

    override fun onClick(view: View) {
        when(view.id) {
            // view.id is compared with the ids of the three views looked up here. A click on any
            // other view matches no branch and does nothing.
            findViewById<ImageView>(ViewIds.goLeftButton).id -> goToPage(infoPagerAdapter.position - 1)
            findViewById<ImageView>(ViewIds.goRightButton).id -> goToPage(infoPagerAdapter.position + 1)
            findViewById<ProximaNovaBoldButton>(ViewIds.startVerificationButton).id -> {
                startActivity(PaymentOnBoardingActivity.createIntent(this))
                // finish() removes this screen from the back stack, so pressing back from payment
                // onboarding does not return here.
                finish()
            }
        }
    }

    private fun goToPage(position: Int) {
        findViewById<ViewPager>(ViewIds.infoViewPager).setCurrentItem(position, true)
        // Updates the arrows, the indicator and the adapter position at once for the requested
        // page.
        onPageSelected(position)
    }
}
