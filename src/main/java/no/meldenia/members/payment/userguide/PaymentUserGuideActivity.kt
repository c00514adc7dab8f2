/*
 * Shows a four-slide payment guide in a ViewPager. The slide views are inflated once in onCreate
 * and kept in pages, and the adapter attaches and detaches those same objects. The arrow buttons
 * move relative to currentPage, which onPageSelected updates along with the arrow visibility and
 * the page indicator. The button with id gotItButton closes the guide.
 */
package no.meldenia.members.payment.userguide

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import no.meldenia.members.R
import no.meldenia.members.AppIds.ViewIds
import no.meldenia.members.utils.extensions.setVisible
import no.meldenia.members.utils.font.ProximaNovaBoldButton
import no.meldenia.members.view.page_indikator.PageIndicator

class PaymentUserGuideActivity : AppCompatActivity(), ViewPager.OnPageChangeListener {

	/**
	 * The list order is the slide order; the adapter and the right-arrow check both index into it.
	 */
	private val pages: MutableList<View> = ArrayList()
	/**
	 * This only changes in onPageSelected, so the arrows step from the last page the pager
	 * reported.
	 */
	private var currentPage: Int = 0

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.payment_user_guide_activity)

		val inflater = layoutInflater

		// With attachToRoot false, the container only supplies layout params; the pager attaches
		// each slide later in instantiateItem.
		pages.add(inflater.inflate(R.layout.payment_user_guide_slide1, findViewById<LinearLayout>(ViewIds.main_container), false))
		pages.add(inflater.inflate(R.layout.payment_user_guide_slide2, findViewById<LinearLayout>(ViewIds.main_container), false))
		pages.add(inflater.inflate(R.layout.payment_user_guide_slide3, findViewById<LinearLayout>(ViewIds.main_container), false))
		pages.add(inflater.inflate(R.layout.payment_user_guide_slide4, findViewById<LinearLayout>(ViewIds.main_container), false))

		findViewById<ProximaNovaBoldButton>(ViewIds.gotItButton).setOnClickListener { finish() }
		findViewById<ImageView>(ViewIds.goLeftButton).setOnClickListener {
			// The target is currentPage minus one; for example, on index 2 the left arrow goes to
			// index 1.
			findViewById<ViewPager>(ViewIds.guideViewPager).setCurrentItem(currentPage - 1, true)
		}
		findViewById<ImageView>(ViewIds.goRightButton).setOnClickListener {
			findViewById<ViewPager>(ViewIds.guideViewPager).setCurrentItem(currentPage + 1, true)
		}

		findViewById<ViewPager>(ViewIds.guideViewPager).setAdapter(createPagerAdapter())
		findViewById<ViewPager>(ViewIds.guideViewPager).setCurrentItem(0)
		// The listener is added after setCurrentItem(0), so the first selection does not call
		// onPageSelected. The starting arrow and dot state comes from the layout.
		findViewById<ViewPager>(ViewIds.guideViewPager).addOnPageChangeListener(this)
	}

	override fun onPageScrollStateChanged(state: Int) {

	}

	override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

	}

	override fun onPageSelected(position: Int) {
		findViewById<ImageView>(ViewIds.goLeftButton).setVisible(position > 0)
		// With 4 pages the right arrow shows only for positions 0 to 2. At position 3 it is hidden
		// while the left arrow stays visible.
		findViewById<ImageView>(ViewIds.goRightButton).setVisible(position < pages.size - 1)
		findViewById<PageIndicator>(ViewIds.pageIndicator).setSelectedDot(position)
		currentPage = position
	}

	private fun createPagerAdapter(): PagerAdapter {
		return object : PagerAdapter() {
			override fun getCount(): Int {
				return pages.size
			}

			override fun isViewFromObject(view: View, `object`: Any): Boolean {
				// instantiateItem returns the page View itself as its key, so identity with the
				// view is enough.
				return view == `object`
			}

			override fun instantiateItem(container: ViewGroup, position: Int): Any {
				container.addView(pages[position])
				return pages[position]
			}

			override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
				// The view is only detached; it stays in pages and is added again when the pager
				// revisits that position.
				container.removeView(pages[position])
			}
		}
	}

	companion object PaymentUserGuideLauncher {
		fun createIntent(context: Context): Intent {
			val intent = Intent(context, PaymentUserGuideActivity::class.java)
			// SINGLE_TOP stops a second guide being stacked when one is already on top.
			intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
			return intent
		}
	}
}
