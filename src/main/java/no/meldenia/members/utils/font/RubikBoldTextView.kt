/*
 * Open text view that always uses FontHelper's Rubik bold typeface, whichever constructor runs.
 * applyFont takes the attributes but does not read them, so no XML attribute selects a different
 * face. Because the class is open, subclasses inherit the same font.
 */
package no.meldenia.members.utils.font

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import no.meldenia.members.utils.FontHelper

open class RubikBoldTextView : TextView {


    constructor(context: Context) : super(context) {
        typeface = FontHelper.getRubicBold(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyFont(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs,
            defStyle) {
        applyFont(context, attrs)
    }

    private fun applyFont(context: Context, attrs: AttributeSet) {
        typeface = FontHelper.getRubicBold(context)
    }
}
