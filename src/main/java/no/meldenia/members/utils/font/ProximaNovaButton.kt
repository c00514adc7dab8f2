package no.meldenia.members.utils.font

import android.content.Context
import android.support.v7.widget.h
import android.util.AttributeSet

import no.meldenia.members.utils.ToolbarHelper

/**
 * Button that always uses the regular ProximaNova face; XML attributes never change the font.
 */
class ProximaNovaButton : h {

    constructor(context: Context) : super(context) {
        typeface = ToolbarHelper.proximaNovaRegular(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        typeface = ToolbarHelper.proximaNovaRegular(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs,
            defStyle) {
        typeface = ToolbarHelper.proximaNovaRegular(context)
    }
}
