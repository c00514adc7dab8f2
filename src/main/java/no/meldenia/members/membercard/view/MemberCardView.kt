/*
 * Compound card view that inflates the membercard_barcode layout into itself and exposes setters
 * for its title, subtitle, barcode and background colour. Each setter finds its child through
 * findCachedView and casts it to the expected type. The title and subtitle setters collapse their
 * view to GONE when given empty text. playPulseAnimation briefly enlarges the title and then
 * shrinks it back.
 */
package no.meldenia.members.membercard.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Typeface
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout
import com.tortevio.aquarius.utils.StringUtils
import no.meldenia.members.AppIds.ViewIds
import no.meldenia.members.R
import no.meldenia.members.domain.BarcodeScanInfo
import no.meldenia.members.utils.ViewUtils
import no.meldenia.members.utils.font.ProximaNovaMediumTextView
import java.util.HashMap

class MemberCardView constructor(
        context: Context, attrs: AttributeSet)
    : ConstraintLayout(context, attrs) {

    /**
     * Created on the first lookup and maps a view id to the view found for it.
     */
    private var viewCache: HashMap<Int, View?>? = null

    init {
        inflateLayout(context)
    }

    private fun inflateLayout(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.membercard_barcode, this, true)
    }

    /**
     * setTitle calls this with animate left at false.
     */
    fun showTitle(title: String, animate: Boolean = false) {
        // GONE is used rather than INVISIBLE so that an empty title takes up no space in the
        // layout.
        if (StringUtils.isEmpty(title)) {
            findCachedView(ViewIds.membercard_title)!!.apply {
                visibility = View.GONE
            }
        } else {
            findCachedView(ViewIds.membercard_title)!!.apply {
                (this as ProximaNovaMediumTextView).run {
                    visibility = View.VISIBLE
                    if (animate) {
                        // Alpha is set to 0 first, so the fade starts from invisible. The
                        // ViewPropertyAnimator then starts by itself and uses the system's medium
                        // animation time.
                        alpha = 0f
                        this.animate().alpha(1f).apply { duration = resources.getInteger(android.R.integer.config_mediumAnimTime).toLong() }
                    }
                    text = title
                }
            }
        }
    }

    fun setTitleStyle(textSize: Int, isBold: Boolean) {
        (findCachedView(ViewIds.membercard_title) as ProximaNovaMediumTextView).apply {
            // The current typeface family is kept. Passing false does not undo an earlier bold.
            if (isBold) setTypeface(typeface, Typeface.BOLD)
            // TextView.setTextSize(float) reads the value as sp.
            this.textSize = textSize.toFloat()
        }
    }

    fun setMembership(scanInfo: BarcodeScanInfo) {
        (findCachedView(ViewIds.barcodeView) as BarCodeView).setScanNumber(scanInfo)
    }

    fun setBarcodeVisible(isVisible: Boolean) {
        (findCachedView(ViewIds.barcodeView) as BarCodeView).let { ViewUtils.ViewVisibility.setVisible(it, isVisible) }
    }

    fun playPulseAnimation() {
        val set = AnimatorSet().apply {
            // The X and Y animators run together, taking the title from 1 to 1.3 in 200 ms.
            play(createScaleAnimator(1f, 1.3f, "scaleX")).with(createScaleAnimator(1f, 1.3f, "scaleY"))
            // after(800) delays the shrink back to 1 until 800 ms after the set starts. So the
            // title stays enlarged from 200 to 800 ms and is back to normal at 1000 ms. The
            // overshoot interpolator lets each step briefly pass its end value.
            play(createScaleAnimator(1.3f, 1f, "scaleX")).with(createScaleAnimator(1.3f, 1f, "scaleY")).after(800)
            interpolator = OvershootInterpolator()
        }
        set.start()
    }

    /**
     * A new animator is built on every call, and each one always targets the title view, whatever
     * the caller wants to scale.
     */
    private fun createScaleAnimator(start: Float, end: Float, propertyName: String): ObjectAnimator =
            ObjectAnimator.ofFloat(findCachedView(ViewIds.membercard_title) as ProximaNovaMediumTextView?, propertyName, start, end).apply {
                duration = 200
            }

    /**
     * The colour goes to the inner background layout instead of this view. The !! throws if that
     * child is missing.
     */
    override fun setBackgroundColor(color: Int) {
        (findCachedView(ViewIds.membercard_background) as LinearLayout?)!!.apply {
            setBackgroundColor(color)
        }
    }

    fun setSubtitle(subtitle: String) {
        if (StringUtils.isEmpty(subtitle)) {
            findCachedView(ViewIds.membercard_subtitle)!!.apply {
                visibility = View.GONE
            }
        } else {
            findCachedView(ViewIds.membercard_subtitle)!!.apply {
                visibility = View.VISIBLE
                (this as ProximaNovaMediumTextView).text = subtitle
            }
        }
    }

    // Looks up a child view by id and caches the result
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

    fun setTitle(title: String) {
        showTitle(title)
    }

}
