/*
 * Text view that applies the Neue Aachen bold typeface when the first CustomFontTextView attribute
 * in its XML is true. Otherwise, and whenever it is built from code alone, it uses FontHelper's
 * default typeface.
 */
package no.meldenia.members.utils.font

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

import no.meldenia.members.AppIds.StyleableIds
import no.meldenia.members.utils.FontHelper

class NeueAachenTextView : AppCompatTextView {

    constructor(context: Context) : super(context) {
        typeface = FontHelper.defaultTypeface(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyFont(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        applyFont(context, attrs)
    }

    private fun applyFont(context: Context, attrs: AttributeSet) {
        // An absent attribute reads as false, so the default typeface is the fallback.
        typeface = if (context.obtainStyledAttributes(attrs, StyleableIds
                        .CustomFontTextView).getBoolean(0, false)) {
            FontHelper.getNeueAachenBold(context)
        } else {
            FontHelper.defaultTypeface(context)
        }
    }
}
