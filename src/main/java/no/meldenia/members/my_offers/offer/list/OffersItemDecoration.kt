package no.meldenia.members.my_offers.offer.list

import android.content.Context
import android.graphics.Rect
import android.support.annotation.DimenRes
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Puts half the given spacing on each side of every item, so neighbouring items are one spacing
 * apart.
 */
class OffersItemDecoration(context: Context, @DimenRes spacingRes: Int) : RecyclerView.ItemDecoration() {

    /**
     * Integer division: 15 px spacing gives 7 per side, 14 between items. The list's outer edges
     * get the half too.
     */
    private val halfSpacing = context.resources.getDimensionPixelSize(spacingRes) / 2

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing)
    }
}
