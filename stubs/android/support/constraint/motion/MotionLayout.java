// Stands in for android.support.constraint.motion.MotionLayout of ConstraintLayout 2.0 for the
// support library, which is served in no version tried (2.0.0-alpha3, -beta4): a ConstraintLayout
// that holds the progress of its one transition (0 = start, 1 = end) and tells its listener when
// the progress changes.
package android.support.constraint.motion;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

public class MotionLayout extends ConstraintLayout {

    public interface TransitionListener {
        void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress);

        void onTransitionCompleted(MotionLayout motionLayout, int currentId);
    }

    private TransitionListener listener;
    private float progress;

    public MotionLayout(Context context) {
        super(context);
    }

    public MotionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MotionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTransitionListener(TransitionListener listener) {
        this.listener = listener;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        if (listener != null) {
            listener.onTransitionChange(this, 0, 0, progress);
            if (progress == 0f || progress == 1f) {
                listener.onTransitionCompleted(this, 0);
            }
        }
    }

    public void transitionToEnd() {
        // Sets 1 at once and calls back synchronously; the real MotionLayout animates there.
        setProgress(1f);
    }

    public void transitionToStart() {
        setProgress(0f);
    }
}
