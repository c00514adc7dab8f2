package no.meldenia.members.utils.extensions

import android.view.View
import no.meldenia.members.utils.ViewUtils

/**
 * Shows the view, or hides it (GONE) when visible is false.
 */
fun View.setVisible(visible: Boolean = true) = ViewUtils.ViewVisibility.setVisible(this, visible)
