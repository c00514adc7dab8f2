/*
 * Inflates the layout id given to create. The id is kept in the arguments, so a recreated fragment
 * still finds it.
 */
package no.meldenia.members.payment.onboarding.info.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * One info page: shows the layout it was created with.
 */
class InfoPageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(arguments!!.getInt(ARG_LAYOUT), container, false)

    companion object {
        private const val ARG_LAYOUT = "layout"

        fun create(layoutId: Int) = InfoPageFragment().apply {
            arguments = Bundle().apply { putInt(ARG_LAYOUT, layoutId) }
        }
    }
}
