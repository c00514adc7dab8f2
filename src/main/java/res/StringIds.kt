package res

import no.meldenia.members.R

/**
 * Descriptions of the web view screen's navigation bar buttons.
 */
object StringIds {
    /**
     * Paired by property name with DrawableIds: backArrow and more.
     */
    val backArrow = R.string.webview_back_arrow
    val more = R.string.webview_more
}
