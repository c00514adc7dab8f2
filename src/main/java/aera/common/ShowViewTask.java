/*
 * Runnable given to the verify backend that logs and then shows the biometric view in the
 * runnable's web view.
 */
package aera.common;

public class ShowViewTask implements Runnable {

    public final AuthRunnable runnable;

    public ShowViewTask(final AuthRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.controller.logger.debug("showBiometricView");
        runnable.authWebView.showBiometricView();
    }
}
