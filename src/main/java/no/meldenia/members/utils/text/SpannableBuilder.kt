package no.meldenia.members.utils.text

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.View

/**
 * Builds a text where one part is styled and can take a click action. The part is looked up in the
 * text; a part the text does not hold is added after it, separated by a space.
 */
class SpannableBuilder(text: String) {

    private val builder = SpannableStringBuilder(text)
    private var start = 0
    private var end = 0

    fun setSpannablePart(part: String): SpannableBuilder {
        // Only the first occurrence is styled: in "Go to Go", the part "Go" gives 0..2.
        start = builder.indexOf(part)
        if (start < 0) {
            // Example: "Read more" with the part "here" becomes "Read more here", with start 10
            // and end 14.
            builder.append(" ")
            start = builder.length
            builder.append(part)
        }
        // end is exclusive. Before any part is set the range is 0..0, and the spans cover nothing.
        end = start + part.length
        return this
    }

    fun setSpannablePartBold(): SpannableBuilder {
        builder.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun setSpannablePartUnderlined(): SpannableBuilder {
        builder.setSpan(UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun setClickAction(action: () -> Unit): SpannableBuilder {
        // A ClickableSpan only reacts to taps when the TextView uses LinkMovementMethod.
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                action()
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    /**
     * Returns the builder itself, not a copy, so later calls still change it.
     */
    fun build(): SpannableStringBuilder = builder
}
