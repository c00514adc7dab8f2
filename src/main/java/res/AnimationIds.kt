package res

import no.meldenia.members.R

/**
 * Animations of closing the web view screen: the screen below comes back, the web view leaves.
 */
object AnimationIds {
    /**
     * Played by the screen that comes back; exitAnim is played by the leaving web view.
     */
    val enterAnim = R.anim.webview_hold
    val exitAnim = R.anim.webview_slide_out
}
