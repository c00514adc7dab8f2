/*
 * Passes a payload returned by the verify backend straight to the runnable's resultCallback
 * through onData, without checking or changing it.
 */
package aera.common;

public class ResultForwarder implements Callback {

    public final AuthRunnable runnable;

    public ResultForwarder(final AuthRunnable runnable) {
        this.runnable = runnable;
    }


    public void forward(final Payload payload) {
        runnable.resultCallback.onData(payload);
    }

    @Override
    public void apply(final Object o) {
        forward((Payload) o);
    }

}
