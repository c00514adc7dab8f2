/*
 * Stand-in for Flutter's io.flutter.plugin.common.MethodChannel: method calls over a
 * BinaryMessenger with the standard method codec, both ways; a call takes one reply.
 */
package io.flutter.plugin.common;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MethodChannel {
    private static final String TAG = "MethodChannel#";

    private final BinaryMessenger messenger;
    private final String name;
    private final StandardMethodCodec codec = StandardMethodCodec.INSTANCE;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(String method, Object arguments, final Result callback) {
        messenger.send(name, codec.encodeMethodCall(new MethodCall(method, arguments)),
                callback == null ? null : new BinaryMessenger.BinaryReply() {
                    @Override
                    public void reply(Object reply) {
                        // Flutter also catches a RuntimeException thrown by the callback and logs
                        // it; in this stub it propagates to whoever delivered the reply.
                        if (reply == null) {
                            callback.notImplemented();
                            return;
                        }
                        try {
                            callback.success(codec.decodeEnvelope(reply));
                        } catch (FlutterException e) {
                            callback.error(e.code, e.getMessage(), e.details);
                        }
                    }
                });
    }

    public void setMethodCallHandler(final MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : new BinaryMessenger.BinaryMessageHandler() {
            @Override
            public void onMessage(Object message, final BinaryMessenger.BinaryReply engineReply) {
                MethodCall call = codec.decodeMethodCall(message);
                // As in Flutter: a call takes one reply; a second one is refused.
                final BinaryMessenger.BinaryReply reply = new BinaryMessenger.BinaryReply() {
                    private boolean submitted;

                    @Override
                    public void reply(Object answer) {
                        if (submitted) throw new IllegalStateException("Reply already submitted");
                        submitted = true;
                        engineReply.reply(answer);
                    }
                };
                try {
                    handler.onMethodCall(call, new Result() {
                        @Override
                        public void success(Object result) {
                            reply.reply(codec.encodeSuccessEnvelope(result));
                        }

                        @Override
                        public void error(String errorCode, String errorMessage, Object errorDetails) {
                            reply.reply(codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails));
                        }

                        @Override
                        public void notImplemented() {
                            reply.reply(null);
                        }
                    });
                } catch (RuntimeException e) {
                    // As in Flutter: a handler that throws answers with an "error" envelope.
                    Log.e(TAG + name, "Failed to handle method call", e);
                    StringWriter trace = new StringWriter();
                    e.printStackTrace(new PrintWriter(trace));
                    // Flutter sends the stack trace as a separate fifth envelope field and leaves
                    // details null; this stub puts the trace string in details of the four-field
                    // envelope.
                    reply.reply(codec.encodeErrorEnvelope("error", e.getMessage(), trace.toString()));
                }
            }
        });
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }
}
