/*
 * Gives the target TextView the text colour, size and padding passed in the intent while a shared
 * element enter transition runs, then restores the view's own values. bindTargetViews must be
 * called before the transition starts, because both callbacks read the lateinit views.
 * onSharedElementStart saves the target's current values into the fields and applies the intent's
 * values. onSharedElementEnd puts the saved values back and forces a fresh measure and layout.
 */
package no.meldenia.members.my_offers

import android.app.SharedElementCallback
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.support.annotation.RequiresApi
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import no.meldenia.members.utils.IntentUtil

@RequiresApi(Build.VERSION_CODES.LOLLIPOP) class DetailSharedElementEnterCallback(private val intent: Intent) :
    SharedElementCallback() {

  private lateinit var layout: ViewGroup
  private lateinit var targetTextView: TextView

  private var targetTextSize: Float = 0.toFloat()
  private var targetTextColors: ColorStateList? = null
  private var targetPadding: Rect? = null

  /**
   * {@inheritDoc}
   *
   *
   * Callback method inherited from [SharedElementCallback]
   */
  override fun onSharedElementStart(sharedElementNames: List<String>, sharedElements: List<View>,
      sharedElementSnapshots: List<View>) {
    targetTextSize = targetTextView.textSize
    targetTextColors = targetTextView.textColors
    targetPadding = Rect(targetTextView.paddingLeft, targetTextView.paddingTop,
        targetTextView.paddingRight, targetTextView.paddingBottom)

    // Without a TEXT_COLOR extra the text starts black, not in the view's own colour.
    targetTextView.setTextColor(
        intent.getIntExtra(IntentUtil.TEXT_COLOR, Color.BLACK))

    // Falls back to the target's own size, so without a FONT_SIZE extra the size does not change;
    // textSize is in pixels, hence COMPLEX_UNIT_PX.
    val fontSize = intent.getFloatExtra(IntentUtil.FONT_SIZE, targetTextSize)
    targetTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)

    val padding = intent.getParcelableExtra<Rect>(IntentUtil.PADDING)
    targetTextView.setPadding(padding.left, padding.top, padding.right, padding.bottom)
  }

  /**
   * {@inheritDoc}
   *
   *
   * Callback method inherited from [SharedElementCallback]
   */
  override fun onSharedElementEnd(sharedElementNames: List<String>, sharedElements: List<View>,
      sharedElementSnapshots: List<View>) {
    // Pixel units match the value read from textSize, so a saved 42px comes back as 42px instead
    // of being read as sp.
    targetTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize)

    if (targetTextColors != null) {
      targetTextView.setTextColor(targetTextColors)
    }

    if (targetPadding != null) {
      targetTextView.setPadding(targetPadding!!.left, targetPadding!!.top,
          targetPadding!!.right, targetPadding!!.bottom)
    }

    forceSharedElementLayout(layout)
  }

  /**
   * Binds the views that should be modified as part of this transition.
   *
   * @param layout   that holds all views
   * @param textView from the target layout
   */
  fun bindTargetViews(layout: ViewGroup, textView: TextView) {
    this.layout = layout
    this.targetTextView = textView
  }

  /**
   * Measures at exactly the view's current width and height and lays it out at its current bounds,
   * so the restored size and padding take effect now instead of on a later layout pass.
   */
  private fun forceSharedElementLayout(view: View) {
    val widthSpec = View.MeasureSpec.makeMeasureSpec(view.width, View.MeasureSpec.EXACTLY)
    val heightSpec = View.MeasureSpec.makeMeasureSpec(view.height, View.MeasureSpec.EXACTLY)
    view.measure(widthSpec, heightSpec)
    view.layout(view.left, view.top, view.right, view.bottom)
  }
}
