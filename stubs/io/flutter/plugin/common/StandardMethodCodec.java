/*
 * Stand-in for Flutter's io.flutter.plugin.common.StandardMethodCodec, kept in process: an
 * envelope is the list that the codec writes as bytes, [0, result] for a success and
 * [1, code, message, details] for an error. A method call travels as the MethodCall itself.
 */
package io.flutter.plugin.common;

import java.util.Arrays;
import java.util.List;

public final class StandardMethodCodec {
    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec();

    private StandardMethodCodec() {
    }

    public Object encodeMethodCall(MethodCall call) {
        return call;
    }

    public MethodCall decodeMethodCall(Object message) {
        if (message instanceof MethodCall) {
            return (MethodCall) message;
        }
        throw new IllegalArgumentException("Method call corrupted");
    }

    public Object encodeSuccessEnvelope(Object result) {
        return Arrays.asList(0, result);
    }

    public Object encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails) {
        return Arrays.asList(1, errorCode, errorMessage, errorDetails);
    }

    /** The result of a success envelope; an error envelope throws a FlutterException. */
    public Object decodeEnvelope(Object envelope) {
        if (envelope instanceof List) {
            List<?> values = (List<?>) envelope;
            if (values.size() == 2 && Integer.valueOf(0).equals(values.get(0))) {
                return values.get(1);
            } else if (values.size() == 4 && Integer.valueOf(1).equals(values.get(0))) {
                // A non-String code or message throws ClassCastException here; Flutter calls the
                // envelope corrupted.
                throw new FlutterException((String) values.get(1), (String) values.get(2), values.get(3));
            }
        }
        throw new IllegalArgumentException("Envelope corrupted");
    }
}
