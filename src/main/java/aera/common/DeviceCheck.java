package aera.common;

import aera.auth.AuthenticationMode;
import aera.auth.Initializer;
import core.AuthSettings;

import android.content.Context;
import android.os.AsyncTask;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One device verification run (DeviceVerifyTask); only one runs at a time, guarded by
 * tryAcquire and release. Its result code, or 10 when the run fails, goes to the callback.
 */
public class DeviceCheck {

    private static final AtomicBoolean running = new AtomicBoolean(false);

    public final DeviceVerifyTask task;
    public final boolean startNow;

    public static boolean tryAcquire() {
        return running.compareAndSet(false, true);
    }

    public static void release() {
        running.set(false);
    }

    public DeviceCheck(Context context, PolicyRecord policy, StateStore store, String reportUrl, String sdkId,
                       Initializer verifier, AuthSettings settings, AuthenticationMode mode, UUID challenge,
                       Callback<Exception> onFailure, boolean startNow, final Callback<Integer> callback) {
        this.startNow = startNow;
        task = new DeviceVerifyTask(context, policy, store, reportUrl, sdkId, verifier, settings, mode, challenge,
                callback, onFailure != null ? onFailure : new Callback<Object>() {
                    @Override
                    public void apply(Object error) {
                        callback.apply(10);
                    }
                });
    }

    /** Runs the verification at once, or without startNow after the queued background work. */
    public void start() {
        task.executeOnExecutor(startNow ? AsyncTask.THREAD_POOL_EXECUTOR : AsyncTask.SERIAL_EXECUTOR, new String[0]);
    }
}
