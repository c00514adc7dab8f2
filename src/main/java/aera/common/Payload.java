/*
 * Wraps a byte array for ResultCallback.onData. wrap stores the given array reference itself and
 * does not copy it.
 */
package aera.common;

public class Payload {
    public byte[] data;

    // Factories
    public static Payload wrap(byte[] data) {
        final Payload payload = new Payload();
        payload.setData(data);
        return payload;
    }

    // Get Set
    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
