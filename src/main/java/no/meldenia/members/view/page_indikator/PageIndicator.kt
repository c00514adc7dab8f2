/*
 * Shows a row of PageDot views, with one dot marked activated to mark the current page. Only the
 * constructors that take an AttributeSet create dots; the Context-only constructor inflates the
 * layout and leaves the list empty. setSelectedDot deactivates every other dot and then activates
 * the chosen one.
 */
package no.meldenia.members.view.page_indikator

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import no.meldenia.members.R
import no.meldenia.members.ResourceIds.StyleableIds

class PageIndicator : LinearLayout {

    private val dots: ArrayList<ImageView> = ArrayList()

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
        applyAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
        applyAttributes(context, attrs)
    }

    private fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.page_indicator_layout, this as ViewGroup, true)
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet) {
        val a = context.obtainStyledAttributes(attrs, StyleableIds.PageIndicator)
        // Index 1 of the styleable gives the dot count, defaulting to 0, and index 0 gives the dot
        // style resource, defaulting to 0.
        val dotLayout = a.getInt(1, 0)
        val dotStyle = a.getResourceId(0, 0)

        addDots(dotLayout, dotStyle)
        // With a dot count of 0 the list is empty, so no dot is selected.
        if (dots.isNotEmpty()) {
            setSelectedDot(0)
        }
    }

    private fun addDots(dotLayout: Int, dotStyle: Int) {
        // The range is empty when the count is 0 or negative, so no dots are added.
        for (i in 1..dotLayout) {
            val dot = PageDot(context)
            dot.init(this, dotStyle)
            dots.add(dot)
            addView(dot)
        }
    }

    /**
     * dotNumber must be between 0 and the dot count minus one; any other value, and any call on an
     * empty list, throws IndexOutOfBoundsException. Example: with 3 dots, setSelectedDot(2)
     * deactivates dots 0 and 1 and activates dot 2.
     */
    fun setSelectedDot(dotNumber: Int) {
        for (view in dots) {
            val pageNumber = dots.indexOf(view)
            if (pageNumber != dotNumber) {
                view.isActivated = false
            }
        }
        dots[dotNumber].isActivated = true
    }

}
