package core;

/**
 * One value of a {@link CryptoSession}: the bytes stored under a tag.
 */
public class TlvField {

    private final byte[] value;

    public TlvField(byte[] value) {
        this.value = value;
    }

    public byte[] getValue() {
        return value;
    }

    public byte[] getBytes() {
        return value;
    }

    public byte[] getData() {
        return value;
    }
}
