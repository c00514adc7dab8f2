package no.meldenia.members.utils

import android.view.View

object ViewUtils {

    object ViewVisibility {
        /**
         * A hidden view takes no space (GONE).
         */
        @JvmStatic
        fun setVisible(view: View, visible: Boolean) {
            // Showing sets VISIBLE, even for a view that was INVISIBLE before.
            view.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }
}
