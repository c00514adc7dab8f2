/*
 * Implements a two-state switch on top of a MotionLayout, switch_container, whose progress 0 sits
 * on the myChoices label side and progress 1 on the pay label side. dispatchTouchEvent watches
 * every touch. A down on either label stores its position. A matching up on a label calls
 * handleTouchRelease, which animates to the opposite end and reports the new state, 0 or 1,
 * through SwitchListener. Events that are not consumed this way go to onSwitchTouched and then to
 * normal dispatch. setListener must be called before the first touch, because listener is read on
 * every event.
 */
package no.meldenia.members.view

import android.content.Context
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.os.Build
import android.support.constraint.ConstraintLayout
import android.support.constraint.motion.MotionLayout
import android.support.constraint.motion.TransitionAdapter
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import no.meldenia.members.R
import no.meldenia.members.AppIds.ViewIds
import no.meldenia.members.utils.font.ProximaNovaTextView

class MainPageContentSwitch : ConstraintLayout {

    private lateinit var listener: SwitchListener
    /**
     * These hold the position of the last ACTION_DOWN that landed on a label and keep it until the
     * next such down.
     */
    private var touchDownX: Float = 0.toFloat()
    private var touchDownY: Float = 0.toFloat()

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        init(context)
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet,
            defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        View.inflate(context, R.layout.main_page_content_switch, this)
        setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))

        // The transition listener ignores every callback, so changes in progress are reported only
        // through handleTouchRelease.
        findViewById<MotionLayout>(ViewIds.switch_container).setTransitionListener(TransitionListener())

        if (Build.VERSION.SDK_INT > 16) {
            // XOR blending lets the labels invert where the moving switch background overlaps them
            val paint = Paint()
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)

            // Each label gets its own hardware layer, and both layers are composited with the same
            // XOR paint.
            findViewById<ProximaNovaTextView>(ViewIds.myChoicesTextView).setLayerType(View.LAYER_TYPE_HARDWARE, paint)
            findViewById<ProximaNovaTextView>(ViewIds.payMemberCardTextView).setLayerType(View.LAYER_TYPE_HARDWARE,
                    paint)
        }
    }

    fun setListener(listener: SwitchListener) {
        this.listener = listener
    }

    fun getProgress(): Float {
        return findViewById<MotionLayout>(ViewIds.switch_container).getProgress()
    }

    fun setProgress(progress: Float) {
        findViewById<MotionLayout>(ViewIds.switch_container).setProgress(progress)
    }

    // A tap on the inactive label toggles the switch and consumes the event;
    // everything else is reported to the listener and dispatched normally.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {

        var consumed = false
        if (isTouchOnSwitch(ev)) {
            // Only down and up matter: down records the start point, and up decides whether the
            // gesture was a tap.
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchDownX = ev.x
                    touchDownY = ev.y
                }

                MotionEvent.ACTION_UP -> {
                    // Example: a down at (10,20) and an up at (150,60) differ by 140 and 40, both
                    // within 200, so this counts as a tap; an up at (250,20) differs by 240 and
                    // does not.
                    if (isWithinTapSlop(touchDownX, ev.x, touchDownY, ev.y)) {
                        consumed = handleTouchRelease(ev)
                    }
                }
            }
        }
        // A consumed tap returns here, so neither the listener nor the child views receive that up
        // event.
        if (consumed) {
            return true
        }
        // Every other event, including touches outside both labels, is reported before the normal
        // dispatch.
        listener.onSwitchTouched(ev)
        return super.dispatchTouchEvent(ev)
    }

    private fun isWithinTapSlop(x1: Float, x2: Float, y1: Float, y2: Float): Boolean {
        val xDiff = Math.abs(x1 - x2)
        val yDiff = Math.abs(y1 - y2)
        // The limit is 200 raw pixels on each axis and is inclusive: a difference of exactly 200
        // still counts as a tap.
        if (xDiff > 200 || yDiff > 200) {
            return false
        }
        return true
    }

    private fun handleTouchRelease(event: MotionEvent): Boolean {
        // The progress is compared exactly, so while an animation is running, for example at 0.5,
        // neither branch matches and the tap falls through to normal dispatch.
        if (findViewById<MotionLayout>(ViewIds.switch_container).getProgress() == 0.0f) {
            val myChoicesLabel = findViewById<ProximaNovaTextView>(ViewIds.myChoicesTextView)
            // At progress 0 a tap outside myChoicesTextView must be on the pay label, because
            // isTouchOnSwitch already passed. That tap reports state 1.
            if (!isTouchInside(myChoicesLabel, event)) {
                findViewById<MotionLayout>(ViewIds.switch_container).transitionToEnd()
                listener.onSwitchChanged(1)
                return true
            }
        }

        if (findViewById<MotionLayout>(ViewIds.switch_container).getProgress() == 1.0f) {
            val payLabel = findViewById<ProximaNovaTextView>(ViewIds.payMemberCardTextView)
            // At progress 1 a tap outside the pay label must be on myChoicesTextView. That tap reports
            // state 0.
            if (!isTouchInside(payLabel, event)) {
                findViewById<MotionLayout>(ViewIds.switch_container).transitionToStart()
                listener.onSwitchChanged(0)
                return true
            }
        }

        // This is reached for a tap on the label that is already active, so the event continues to
        // the listener and children.
        return false
    }

    private fun isTouchOnSwitch(event: MotionEvent): Boolean {
        val myChoicesLabel = findViewById<ProximaNovaTextView>(ViewIds.myChoicesTextView)
        val payLabel = findViewById<ProximaNovaTextView>(ViewIds.payMemberCardTextView)
        // The switch covers only the two label rectangles; the space between or around them does
        // not count.
        if (!isTouchInside(myChoicesLabel, event) && !isTouchInside(payLabel, event)) {
            return false
        }
        return true
    }

    /**
     * The bounds are strict, so a touch exactly on an edge counts as outside. The label bounds are
     * in its parent's coordinates, so the test matches the event's coordinates only when that
     * parent sits at this view's origin.
     */
    private fun isTouchInside(label: View, event: MotionEvent): Boolean {
        return (event.x > label.left
                && event.x < label.right
                && event.y > label.top
                && event.y < label.bottom)
    }

    /**
     * onSwitchTouched receives raw events that were not consumed; onSwitchChanged receives 0 or 1
     * after a tap has started a transition.
     */
    interface SwitchListener {
        fun onSwitchTouched(event: MotionEvent)
        fun onSwitchChanged(currentState: Int)
    }

    private class TransitionListener : TransitionAdapter() {
        override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) {
            // Transition updates are not used.
        }
    }
}
