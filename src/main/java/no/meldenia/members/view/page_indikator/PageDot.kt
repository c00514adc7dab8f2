package no.meldenia.members.view.page_indikator

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import no.meldenia.members.R

/**
 * One dot of a PageIndicator; its drawable shows the activated (selected) state.
 */
class PageDot(context: Context) : ImageView(context) {

    /**
     * A dot style of 0 gives the default dot drawable.
     */
    fun init(parent: LinearLayout, dotStyle: Int) {
        val size = resources.getDimensionPixelSize(R.dimen.page_dot_size)
        layoutParams = LinearLayout.LayoutParams(size, size).apply {
            // Half a dot on each side, so neighbouring dots are one dot apart: an 8 px dot gives a
            // 4 px margin on each side.
            marginStart = size / 2
            marginEnd = size / 2
        }
        setImageResource(if (dotStyle != 0) dotStyle else R.drawable.page_dot)
    }
}
