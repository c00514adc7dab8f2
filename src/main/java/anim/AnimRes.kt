package anim

import no.meldenia.members.R

/**
 * Animations of opening the web view screen, which slides or fades in over the screen below.
 */
object AnimRes {
    val enter = R.anim.webview_slide_in
    val fadeInEnter = R.anim.webview_fade_in
    val exit = R.anim.webview_hold
}
