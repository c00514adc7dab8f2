package no.meldenia.app2020;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * What the Dart code does on the app's channels, over the engine's in-process messenger: calls a
 * method and waits for the reply, or listens to an event stream.
 */
final class DartSide {
    /**
     * Sentinel for a null reply envelope, which means no handler took the method. The
     * AtomicReference cannot hold null for this, because null already means no reply yet.
     */
    static final Object NOT_IMPLEMENTED = new Object();

    private final BinaryMessenger messenger;

    DartSide(BinaryMessenger messenger) {
        this.messenger = messenger;
    }

    /** The call's result, NOT_IMPLEMENTED, or the FlutterException of an error reply. */
    Object invoke(String channel, String method, Object arguments) throws InterruptedException {
        AtomicReference<Object> reply = new AtomicReference<>();
        messenger.send(channel, StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, arguments)),
                envelope -> reply.set(envelope == null ? NOT_IMPLEMENTED : envelope));
        // Handlers may answer later, from the main thread or another one.
        for (int i = 0; i < 500 && reply.get() == null; i++) {
            // Each round runs what is queued on the main looper. 500 rounds of 10 ms give a reply
            // about five seconds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Object envelope = reply.get();
        if (envelope == null) throw new AssertionError("No reply to " + method + " on " + channel);
        if (envelope == NOT_IMPLEMENTED) return NOT_IMPLEMENTED;
        try {
            // An error envelope makes decodeEnvelope throw a FlutterException. It is returned
            // rather than thrown so a test can check its code.
            return StandardMethodCodec.INSTANCE.decodeEnvelope(envelope);
        } catch (RuntimeException e) {
            return e;
        }
    }

    /** Listens to an event stream; the list fills with the events as they come. */
    List<Object> listen(String channel) throws InterruptedException {
        List<Object> events = new ArrayList<>();
        // Set before "listen" is sent, so events sent while the stream starts are kept.
        messenger.setMessageHandler(channel, (message, reply) -> events.add(StandardMethodCodec.INSTANCE.decodeEnvelope(message)));
        invoke(channel, "listen", null);
        return events;
    }
}
