package res

import no.meldenia.members.R

/**
 * Icons of the web view screen's navigation bar.
 */
object DrawableIds {
    /**
     * Resource ids resolved at build time; a removed drawable fails compilation.
     */
    val backArrow = R.drawable.webview_back_arrow
    val more = R.drawable.webview_more
}
