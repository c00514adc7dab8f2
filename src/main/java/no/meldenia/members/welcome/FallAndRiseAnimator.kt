/*
 * Drops a group of views to the bottom of a container with a bouncing fall, a random sideways
 * drift and a random spin. init stores the container and views and caches each view's current x
 * and its target y. Call it after layout and before action, because action reads those lateinit
 * fields and the cache. Each action builds a fresh AnimatorSet of per-view sets, which run in
 * parallel, and starts it.
 */
package no.meldenia.members.welcome

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.BounceInterpolator

class FallAndRiseAnimator {

    private lateinit var views: List<View>
    private lateinit var container: View
    /**
     * Filled by init; views missing here make the !! lookups in createFallAnimator throw.
     */
    private val map = HashMap<View, Positions>()
    private lateinit var currentAnimator: AnimatorSet

    private inner class Positions(internal val startX: Float, internal val endY: Float)

    private fun getRandomRotation(): Float
    {
        // Math.random() is in [0, 1), so this gives [-180, 180) degrees.
        return (Math.random().toFloat() - 0.5f) * 360f
    }

    private fun getRandomStartDelay(): Long
    {
        // 0 to 199 ms, so the views do not all start together.
        return (200* Math.random()).toLong()
    }

    fun init(container: View, views: List<View>)
    {
        this.container = container
        this.views = views
        calculatePositions()
    }

    private fun calculatePositions()
    {
        for (v in views)
        {
            map[v] =  positionsForView(v)
        }
    }

    fun action()
    {
        currentAnimator = createFallAnimator()
        currentAnimator.start()
    }

    private fun positionsForView(view: View): Positions
    {
        val y = getDeltaYForView(view)
        // x is taken at init, so a repeated action drifts from this original x, not the last one.
        return Positions(view.x, y)
    }

    private fun createFallAnimator(): AnimatorSet
    {
        val set = AnimatorSet()
        for (v in views)
        {
            val y = map[v]!!.endY
            val rotation = getRandomRotation()
            // Shift sideways by a random amount of up to 100 px in either direction
            val x = (map[v]!!.startX + (Math.random() - 0.5) * 200).toFloat()
            val animator = animatorForView(v, y, rotation, x)
            set.play(animator)
        }
        return set
    }

    private fun animatorForView(v: View, y: Float, rotation: Float, x: Float): Animator
    {
        val animatorSet = AnimatorSet()
        val fallAnimatorY = ObjectAnimator.ofFloat(v, "y", y)
        fallAnimatorY.interpolator = BounceInterpolator()

        val leftRightAnimator = ObjectAnimator.ofFloat(v, "x", x)
        val rotateAnimator = ObjectAnimator.ofFloat(v, "rotation", rotation)
        animatorSet.playTogether(fallAnimatorY, leftRightAnimator, rotateAnimator)
        // The duration set here applies to all three child animators.
        animatorSet.duration = 2000
        animatorSet.startDelay = getRandomStartDelay()
        return animatorSet
    }

    private fun getDeltaYForView(view: View): Float
    {
        // For example, a 1000 px container and a 100 px view give y = 900, which puts the view's
        // bottom edge at the container's height.
        return (container.height - view.height).toFloat()
    }

    companion object
}
