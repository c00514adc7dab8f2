package no.meldenia.members.utils.font

import android.content.Context
import android.support.v7.widget.h
import android.util.AttributeSet

import no.meldenia.members.utils.ToolbarHelper

/**
 * Button that always uses the medium ProximaNova face, whichever constructor inflates it.
 */
class ProximaNovaMediumButton : h {

    constructor(context: Context) : super(context) {
        typeface = ToolbarHelper.proximaNovaMedium(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        typeface = ToolbarHelper.proximaNovaMedium(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs,
            defStyle) {
        typeface = ToolbarHelper.proximaNovaMedium(context)
    }
}
