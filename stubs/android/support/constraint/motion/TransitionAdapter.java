// Stands in for android.support.constraint.motion.TransitionAdapter of ConstraintLayout 2.0 for the
// support library (not served): a MotionLayout.TransitionListener whose callbacks do nothing.
package android.support.constraint.motion;

public abstract class TransitionAdapter implements MotionLayout.TransitionListener {

    @Override
    public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {
    }

    @Override
    public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
    }
}
