/*
 * Stand-in for Flutter's io.flutter.plugin.common.EventChannel: the other side starts and stops
 * the stream with the method calls "listen" and "cancel"; each event goes out as a success or
 * error envelope on the channel, and the end of the stream as a null message.
 */
package io.flutter.plugin.common;

import java.util.concurrent.atomic.AtomicReference;

public final class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;
    private final StandardMethodCodec codec = StandardMethodCodec.INSTANCE;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(final StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : new BinaryMessenger.BinaryMessageHandler() {
            private final AtomicReference<EventSink> activeSink = new AtomicReference<>(null);

            @Override
            public void onMessage(Object message, BinaryMessenger.BinaryReply reply) {
                MethodCall call = codec.decodeMethodCall(message);
                if ("listen".equals(call.method)) {
                    EventSink sink = new IncomingSink(activeSink);
                    // Flutter also calls onCancel(null) here but catches and logs what it throws;
                    // in this stub such an exception leaves onMessage before onListen runs, with
                    // no reply sent.
                    if (activeSink.getAndSet(sink) != null) {
                        // A new listener replaces the old one, which is cancelled first.
                        handler.onCancel(null);
                    }
                    try {
                        handler.onListen(call.arguments, sink);
                        reply.reply(codec.encodeSuccessEnvelope(null));
                    } catch (RuntimeException e) {
                        activeSink.set(null);
                        reply.reply(codec.encodeErrorEnvelope("error", e.getMessage(), null));
                    }
                } else if ("cancel".equals(call.method)) {
                    if (activeSink.getAndSet(null) != null) {
                        // Flutter wraps this onCancel in a try, logs a RuntimeException and
                        // replies with an error envelope; here it propagates and no reply is sent.
                        handler.onCancel(call.arguments);
                        reply.reply(codec.encodeSuccessEnvelope(null));
                    } else {
                        reply.reply(codec.encodeErrorEnvelope("error", "No active stream to cancel", null));
                    }
                } else {
                    reply.reply(null);
                }
            }
        });
    }

    private final class IncomingSink implements EventSink {
        private final AtomicReference<EventSink> activeSink;
        private boolean ended;

        IncomingSink(AtomicReference<EventSink> activeSink) {
            this.activeSink = activeSink;
        }

        private boolean active() {
            return !ended && activeSink.get() == this;
        }

        @Override
        public void success(Object event) {
            if (active()) {
                messenger.send(name, codec.encodeSuccessEnvelope(event));
            }
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            if (active()) {
                messenger.send(name, codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails));
            }
        }

        @Override
        public void endOfStream() {
            if (active()) {
                ended = true;
                messenger.send(name, null);
            }
        }
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }
}
