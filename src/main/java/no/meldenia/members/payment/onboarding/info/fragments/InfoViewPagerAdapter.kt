package no.meldenia.members.payment.onboarding.info.fragments

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import no.meldenia.members.R

/**
 * The three info pages about mobile payment; [position] is the page shown, kept by the activity.
 */
class InfoViewPagerAdapter(fragmentManager: FragmentManager, private val context: Context) : FragmentPagerAdapter(fragmentManager) {

    /**
     * The adapter never reads this. The activity keeps the shown page here.
     */
    var position = 0

    private val pages = intArrayOf(R.layout.onboarding_info_page1, R.layout.onboarding_info_page2, R.layout.onboarding_info_page3)

    override fun getCount(): Int = pages.size

    /**
     * FragmentPagerAdapter calls this only for a page it has no fragment for yet. Position runs
     * from 0 to 2.
     */
    override fun getItem(position: Int): Fragment = InfoPageFragment.create(pages[position])
}
