/*
 * Stand-in for Flutter's io.flutter.plugin.common.BinaryMessenger (the Flutter engine is not served
 * and can't run here). Messages are carried in process as the values that the standard codecs
 * carry (a MethodCall, or an envelope of StandardMethodCodec), not as encoded bytes.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** Sends a message to the other side's handler of the channel; the reply may be null. */
    void send(String channel, Object message, BinaryReply callback);

    void send(String channel, Object message);

    /** Sets the handler of messages arriving on the channel; null removes it. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryReply {
        /** A null reply means that nobody handled the message. */
        void reply(Object reply);
    }

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }
}
