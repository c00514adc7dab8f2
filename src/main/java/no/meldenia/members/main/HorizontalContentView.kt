/*
 * Inflates its own layout and moves an upgrade prompt inside the inner content layout by rewriting
 * that layout's constraints. showUpgradePromptDelayed runs at most once per instance. It first
 * pins the prompt to the parent's top and bottom. After 7000 ms it moves the prompt above the
 * parent's top edge. On API levels below KITKAT the first step applies the constraints while the
 * prompt is hidden, and the delayed step only sets it to GONE. Every child lookup goes through
 * findCachedView.
 */
package no.meldenia.members.main

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.constraint.ConstraintSet.BOTTOM
import android.support.constraint.ConstraintSet.PARENT_ID
import android.support.constraint.ConstraintSet.TOP
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.View
import no.meldenia.members.AppIds.ViewIds
import no.meldenia.members.R
import no.meldenia.members.utils.font.ProximaNovaMediumTextView
import java.util.HashMap

class HorizontalContentView : ConstraintLayout {
    /**
     * Set once and never reset, so repeated calls schedule only one delayed callback for the life
     * of the view.
     */
    private var promptScheduled = false
    /**
     * Created on the first lookup and maps a view id to the view found for it.
     */
    private var viewCache: HashMap<Int, View?>? = null

    constructor(context: Context) : super(context) {
        inflateLayout(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateLayout(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        inflateLayout(context)
    }

    private fun inflateLayout(context: Context) {
        View.inflate(context, R.layout.horizontal_content_view, this)
    }

    fun showUpgradePromptDelayed() {
        if (!promptScheduled) {
            promptScheduled = true
            updatePromptLayout()
            // Relies on the view being attached to a window, because View.getHandler returns null
            // while it is detached.
            handler.postDelayed({ refreshPromptVisibility() }, 7000)
        }
    }

    /**
     * TransitionManager exists only from KITKAT (API 19), so older versions take the branch that
     * uses no transition.
     */
    private fun updatePromptLayout() = when {
        android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT -> constrainPromptFull()
        else -> hidePromptWithConstraints()
    }

    private fun refreshPromptVisibility() = when {
        android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT -> constrainPromptCompact()
        else -> (findCachedView(ViewIds.upgradePromptView) as ProximaNovaMediumTextView).let { it.visibility = View.GONE }
    }

    private fun constrainPromptFull() {
        val set = ConstraintSet()
        // Cloning copies every constraint of the content layout, so the connects below change only
        // the prompt and leave the other children as they were.
        set.clone(findCachedView(ViewIds.horizontalContentViewContent) as ConstraintLayout?)
        val upgradePromptView = findCachedView(ViewIds.upgradePromptView) as ProximaNovaMediumTextView
        upgradePromptView.let {
            set.connect(it.id, BOTTOM, PARENT_ID, BOTTOM, 0)
            // With both edges tied to the parent, the prompt is centred vertically at the default
            // bias.
            set.connect(it.id, TOP, PARENT_ID, TOP)
        }
        applyConstraints(set)
    }

    private fun constrainPromptCompact() {
        val set = ConstraintSet()
        set.clone(findCachedView(ViewIds.horizontalContentViewContent) as ConstraintLayout?)
        val upgradePromptView = findCachedView(ViewIds.upgradePromptView) as ProximaNovaMediumTextView
        upgradePromptView.let {
            // Tying the prompt's bottom to the parent's top with a margin of 20 puts it outside
            // the visible area. The top constraint is cleared because a top anchor would pull it
            // back into view.
            set.connect(it.id, BOTTOM, PARENT_ID, TOP, 20)
            set.clear(it.id, TOP)
        }
        applyConstraints(set)
    }

    private fun applyConstraints(set: ConstraintSet) {
        // This must run before applyTo, so that the constraint change is animated rather than
        // applied at once.
        TransitionManager.beginDelayedTransition(findCachedView(ViewIds.horizontalContentViewContent) as ConstraintLayout?)
        set.applyTo(findCachedView(ViewIds.horizontalContentViewContent) as ConstraintLayout?)

    }

    private fun hidePromptWithConstraints() {
        val upgradePromptView = findCachedView(ViewIds.upgradePromptView) as ProximaNovaMediumTextView
        // The prompt is hidden while it is re-anchored and shown again afterwards, so the jump is
        // never seen.
        upgradePromptView.visibility = View.GONE
        val set = ConstraintSet()
        set.clone(findCachedView(ViewIds.horizontalContentViewContent) as ConstraintLayout?)
        set.connect(upgradePromptView.id, BOTTOM, PARENT_ID, BOTTOM, 0)
        set.connect(upgradePromptView.id, TOP, PARENT_ID, TOP)
        set.applyTo(findCachedView(ViewIds.horizontalContentViewContent) as ConstraintLayout?)
        upgradePromptView.visibility = View.VISIBLE
    }

    fun refresh() {
        // Runs the delayed step immediately but leaves promptScheduled untouched, so a pending
        // callback still runs later.
        refreshPromptVisibility()
    }

    // Looks up a child view by id and caches the result
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A stored null looks the same as a missing entry, so ids that found no view are looked up
        // again on every call.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

}
