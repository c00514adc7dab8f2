package no.meldenia.members.utils.font

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

/**
 * Rubik bold text drawn with an outline: the outline is painted first, then the text over it.
 */
class RubikBoldStrokedTextView : RubikBoldTextView {

    /**
     * 2 dp in pixels, e.g. 4 px at density 2.
     */
    private val strokeWidth = resources.displayMetrics.density * STROKE_WIDTH_DP

    /** How far the outline and the shadow reach left of the glyphs, in whole pixels. */
    val leftStrokeAndShadowWidth: Int
        get() = Math.ceil((strokeWidth / 2 + Math.max(0f, shadowRadius - shadowDx)).toDouble()).toInt()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun onDraw(canvas: Canvas) {
        // The colours are saved first because setTextColor below replaces them for the outline
        // pass.
        val textColors = textColors
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth
        // The outline is always white, whatever the text colour.
        setTextColor(Color.WHITE)
        super.onDraw(canvas)
        paint.style = Paint.Style.FILL
        setTextColor(textColors)
        super.onDraw(canvas)
    }

    companion object {
        private const val STROKE_WIDTH_DP = 2f
    }
}
