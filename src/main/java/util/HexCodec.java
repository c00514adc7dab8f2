package util;

/**
 * Hex text of bytes, for logs.
 */
public final class HexCodec {

    private HexCodec() {
    }

    public static String encode(byte[] bytes) {
        StringBuilder text = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Two lower-case digits per byte, sign ignored: -1 gives "ff", 10 gives "0a".
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }
}
