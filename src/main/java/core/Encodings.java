package core;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;

/**
 * Number and text encodings of TLV values: ints as four bytes and longs as eight, big endian.
 */
public final class Encodings {

    private Encodings() {
    }

    public static byte[] intToBytes(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    public static byte[] toBytes(Integer value) {
        return intToBytes(value);
    }

    public static byte[] fromInt(int value) {
        return intToBytes(value);
    }

    public static int toInt(byte[] value) {
        return ByteBuffer.wrap(value).getInt();
    }

    public static int toInt(TlvField field) {
        return toInt(field.getValue());
    }

    public static long toLong(TlvField field) {
        return ByteBuffer.wrap(field.getValue()).getLong();
    }

    public static String toText(TlvField field) {
        return new String(field.getValue(), StandardCharsets.UTF_8);
    }

    public static Integer decodeCount(byte[] value) {
        return value == null ? null : toInt(value);
    }

    public static Long decodeTimeout(byte[] value) {
        return value == null ? null : ByteBuffer.wrap(value).getLong();
    }

    public static int decodeLevel(byte[] value) {
        return toInt(value);
    }

    /** Each certificate as its length (four bytes) and its DER bytes. */
    public static byte[] encodeCertificates(Certificate[] certificates) throws CertificateEncodingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Certificate certificate : certificates) {
            byte[] encoded = certificate.getEncoded();
            out.write(intToBytes(encoded.length), 0, 4);
            out.write(encoded, 0, encoded.length);
        }
        return out.toByteArray();
    }
}
