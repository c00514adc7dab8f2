package secure.storage;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.PrintWriter;
import java.io.StringWriter;

import kotlin.jvm.internal.Intrinsics;

/**
 * Runs one encrypt or decrypt call off the main thread and reports back through the Flutter
 * result.
 */
public final class CryptoCallTask implements Runnable {
    public final MethodCall call;
    public final MethodChannel.Result result;

    public CryptoCallTask(MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(result, "result");
        this.call = call;
        this.result = result;
    }

    /**
     * Flutter requires MethodChannel.Result to be answered on the platform's main thread, so every
     * reply is posted to the main looper.
     */
    public final void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @Override
    public void run() {
        try {
            String method = this.call.method;
            if (Intrinsics.areEqual(method, "encrypt")) {
                Object arguments = this.call.arguments();
                // A missing argument throws here, and a non-String one fails on the cast below.
                // Both are reported by the catch as an error.
                Intrinsics.checkNotNull(arguments);
                final String encoded = SecureStorageCipher.INSTANCE.encrypt((String)arguments);
                this.runOnMainThread(new Runnable() {
                    public final void run() {
                        result.success(encoded);
                    }
                });
            } else if (Intrinsics.areEqual(method, "decrypt")) {
                Object arguments = this.call.arguments();
                Intrinsics.checkNotNull(arguments);
                final String decoded = SecureStorageCipher.INSTANCE.decrypt((String)arguments);

                this.runOnMainThread(new Runnable() {
                    public final void run() {
                        result.success(decoded);
                    }
                });
            } else {
                // Any other method name is answered as not implemented, not as an error.
                this.runOnMainThread(new Runnable() {
                    public final void run() {
                        result.notImplemented();
                    }
                });
            }
        } catch (Exception e) {
            // The stack trace goes into the error details and the method name becomes the message,
            // so Dart code can see which call failed.
            final StringWriter stringWriter = new StringWriter();
            e.printStackTrace(new PrintWriter(stringWriter));
            this.runOnMainThread(new Runnable() {
                public final void run() {
                    result.error("Exception encountered", call.method, stringWriter.toString());
                }
            });
        }
    }
}
