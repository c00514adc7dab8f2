package aera.common;

import aera.auth.SdkError;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A status overlay that also holds an error panel (title, message and a retry of the last load);
 * its status content doubles as the biometric prompt view.
 */
public abstract class BaseErrorView extends StatusView {
    public LinearLayout errorView;
    public TextView errorTitle;
    public TextView errorMessage;
    public View biometricView;
    public SdkError lastError;
    public Runnable retryRunnable;
    public Runnable cancelCallback;

    public BaseErrorView(Context context, String title, String message, String buttonLabel) {
        super(context, title, message, buttonLabel);
    }

    @Override
    public void showContent(Context context, String title, String message, String buttonLabel) {
        super.showContent(context, title, message, buttonLabel);
        biometricView = contentView;
    }

    /** Clears the shown error, so a new load starts from a clean state. */
    public void reset() {
        lastError = null;
        errorView.setAlpha(0);
        errorView.setVisibility(GONE);
    }
}
