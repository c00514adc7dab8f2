package secure.storage;

import android.os.Handler;
import android.os.HandlerThread;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Intrinsics;

/**
 * Receives method channel calls and runs each crypto operation, in arrival order, on one
 * background thread.
 */
public final class SecureStorageUtilChannel {
    public final String CHANNEL_NAME;
    public final HandlerThread handlerThread;
    public final Handler handler;

    public static final void handleMethodCall(SecureStorageUtilChannel channel, MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(result, "result");
        // Work is posted to the background handler, so the platform thread is not blocked by
        // keystore and cipher calls.
        channel.handler.post(new CryptoCallTask(call, result));
    }

    public SecureStorageUtilChannel(BinaryMessenger binaryMessenger) {
        Intrinsics.checkNotNullParameter(binaryMessenger, "binaryMessenger");
        this.CHANNEL_NAME = "no.meldenia/secureStorageUtil";
        HandlerThread thread = new HandlerThread("com.example.secure.storage.handler");
        // The thread must be started before getLooper(), which otherwise returns null and makes
        // the Handler constructor fail.
        thread.start();
        this.handlerThread = thread;
        this.handler = new Handler(this.handlerThread.getLooper());
        SecureStorageUtilChannel owner = this;
        MethodChannel methodChannel = new MethodChannel(binaryMessenger, this.CHANNEL_NAME);
        methodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
                handleMethodCall(owner, call, result);
            }
        });
    }

    public final void dispose() {
        // Messages already due are still processed, then the looper stops. Tasks posted after this
        // are dropped, and their results are never answered.
        this.handlerThread.quitSafely();
    }
}
