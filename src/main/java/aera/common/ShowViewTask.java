package aera.common;

/**
 * Shows the biometric view as the verify request requires it.
 */
public class ShowViewTask implements Runnable {

    public final AuthRunnable runnable;

    public ShowViewTask(final AuthRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        IdentityController.logOf(runnable.controller).a("showBiometricView");
        runnable.authWebView.showBiometricView();
    }
}
