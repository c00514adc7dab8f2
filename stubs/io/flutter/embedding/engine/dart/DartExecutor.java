/*
 * Stand-in for Flutter's io.flutter.embedding.engine.dart.DartExecutor, the engine's messenger.
 * No Dart runs here: the messenger joins the platform side (the app's channel handlers) to a Dart
 * side in the same process (getDartMessenger(), for what Dart code would send and receive).
 * A message goes straight to the other side's handler of its channel; a channel with no handler
 * gets a null reply, as in Flutter; what a handler throws is logged, not passed to the sender.
 * An executed entrypoint is only remembered (isExecutingDart), as no Dart program is here.
 */
package io.flutter.embedding.engine.dart;

import android.util.Log;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> platformHandlers = new ConcurrentHashMap<>();
    private final Map<String, BinaryMessageHandler> dartHandlers = new ConcurrentHashMap<>();
    private final BinaryMessenger platformSide = new Side(dartHandlers, platformHandlers);
    private final BinaryMessenger dartSide = new Side(platformHandlers, dartHandlers);
    private DartEntrypoint entrypoint;

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        entrypoint = dartEntrypoint;
    }

    public boolean isExecutingDart() {
        return entrypoint != null;
    }

    /** The messenger as Dart code holds it: it sends to the app's handlers and receives from them. */
    public BinaryMessenger getDartMessenger() {
        return dartSide;
    }

    @Override
    public void send(String channel, Object message, BinaryReply callback) {
        platformSide.send(channel, message, callback);
    }

    @Override
    public void send(String channel, Object message) {
        platformSide.send(channel, message);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        platformSide.setMessageHandler(channel, handler);
    }

    /** Where the Dart program starts; the default is the app bundle's main. */
    public static class DartEntrypoint {
        public static DartEntrypoint createDefault() {
            return new DartEntrypoint();
        }
    }

    private static final class Side implements BinaryMessenger {
        private final Map<String, BinaryMessageHandler> receivers;
        private final Map<String, BinaryMessageHandler> own;

        Side(Map<String, BinaryMessageHandler> receivers, Map<String, BinaryMessageHandler> own) {
            this.receivers = receivers;
            this.own = own;
        }

        @Override
        public void send(String channel, Object message, final BinaryReply callback) {
            BinaryMessageHandler handler = receivers.get(channel);
            if (handler == null) {
                if (callback != null) callback.reply(null);
                return;
            }
            try {
                handler.onMessage(message, new BinaryReply() {
                    @Override
                    public void reply(Object reply) {
                        if (callback != null) callback.reply(reply);
                    }
                });
            } catch (RuntimeException e) {
                // As in Flutter: what a handler throws is logged and does not reach the sender.
                Log.e("DartExecutor", "Uncaught exception in a message handler", e);
            }
        }

        @Override
        public void send(String channel, Object message) {
            send(channel, message, null);
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            if (handler == null) {
                own.remove(channel);
            } else {
                own.put(channel, handler);
            }
        }
    }
}
