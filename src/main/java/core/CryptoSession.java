package core;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A TLV map from a tag to its bytes. On the wire each entry is the tag (one signed byte), the
 * length (four bytes, big endian) and the value, in the order the entries were put.
 */
public class CryptoSession {

    private final Map<Integer, byte[]> fields = new LinkedHashMap<>();

    public static CryptoSession parse(byte[] data) {
        CryptoSession session = new CryptoSession();
        ByteBuffer buffer = ByteBuffer.wrap(data);
        while (buffer.hasRemaining()) {
            int tag = buffer.get();
            byte[] value = new byte[buffer.getInt()];
            buffer.get(value);
            session.fields.put(tag, value);
        }
        return session;
    }

    public static CryptoSession fromBytes(byte[] data) {
        return parse(data);
    }

    public CryptoSession putBytes(int tag, byte[] value) {
        fields.put(tag, value);
        return this;
    }

    public CryptoSession setField(int tag, byte[] value) {
        return putBytes(tag, value);
    }

    public CryptoSession putString(int tag, String value) {
        return putBytes(tag, value.getBytes(StandardCharsets.UTF_8));
    }

    public CryptoSession putText(int tag, String value) {
        return putString(tag, value);
    }

    public CryptoSession putInt(int tag, int value) {
        return putBytes(tag, Encodings.intToBytes(value));
    }

    public CryptoSession putValue(int tag, int value) {
        return putInt(tag, value);
    }

    public CryptoSession put(int tag, int value) {
        return putInt(tag, value);
    }

    public CryptoSession b(int tag, int value) {
        return putInt(tag, value);
    }

    public CryptoSession putByte(int tag, byte value) {
        return putBytes(tag, new byte[]{value});
    }

    public CryptoSession putLong(int tag, long value) {
        return putBytes(tag, ByteBuffer.allocate(8).putLong(value).array());
    }

    public CryptoSession putEncoded(int tag, long value) {
        return putLong(tag, value);
    }

    public TlvField get(int tag) {
        byte[] value = fields.get(tag);
        return value == null ? null : new TlvField(value);
    }

    public TlvField getField(int tag) {
        return get(tag);
    }

    public TlvField requireField(int tag) {
        TlvField field = get(tag);
        if (field == null) {
            throw new IllegalArgumentException("Missing tag " + tag);
        }
        return field;
    }

    public byte[] getBytes(int tag) {
        return fields.get(tag);
    }

    public boolean containsKey(int tag) {
        return fields.containsKey(tag);
    }

    public boolean hasField(int tag) {
        return containsKey(tag);
    }

    public boolean has(int tag) {
        return containsKey(tag);
    }

    public byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<Integer, byte[]> field : fields.entrySet()) {
            out.write(field.getKey());
            out.write(Encodings.intToBytes(field.getValue().length), 0, 4);
            out.write(field.getValue(), 0, field.getValue().length);
        }
        return out.toByteArray();
    }

    public byte[] toByteArray() {
        return toBytes();
    }

    public byte[] build() {
        return toBytes();
    }
}
