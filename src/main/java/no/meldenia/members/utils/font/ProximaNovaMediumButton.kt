/*
 * Button that sets FontHelper's Proxima Nova medium typeface in each of its three constructors, so
 * the face is the same whether it is built in code or inflated from XML, and no XML attribute
 * changes the font.
 */
package no.meldenia.members.utils.font

import android.content.Context
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet

import no.meldenia.members.utils.FontHelper

class ProximaNovaMediumButton : AppCompatButton {

    constructor(context: Context) : super(context) {
        typeface = FontHelper.getProximaNovaMedium(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        typeface = FontHelper.getProximaNovaMedium(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs,
            defStyle) {
        typeface = FontHelper.getProximaNovaMedium(context)
    }
}
