/*
 * Text view that applies a Breve Sans typeface when it is constructed. Views inflated from XML
 * read the first attribute of the CustomFontTextView styleable: true gives the bold face,
 * otherwise the book face. Views built in code alone get FontHelper's default typeface.
 */
package no.meldenia.members.utils.font

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

import no.meldenia.members.AppIds.StyleableIds
import no.meldenia.members.utils.FontHelper

class BreveSansTextView : AppCompatTextView {

    constructor(context: Context) : super(context) {
        typeface = FontHelper.defaultTypeface(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyFont(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs,
            defStyle) {
        applyFont(context, attrs)
    }

    private fun applyFont(context: Context, attrs: AttributeSet) {
        // Index 0 is the first entry of the styleable, and a missing attribute reads as false,
        // giving the book face.
        typeface = if (context.obtainStyledAttributes(attrs, StyleableIds
                        .CustomFontTextView).getBoolean(0, false)) {
            FontHelper.getBreveSansBold(context)
        } else {
            FontHelper.getBreveSansBook(context)
        }
    }
}
