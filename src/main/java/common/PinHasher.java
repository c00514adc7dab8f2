package common;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * The app PIN as sent and stored: the SHA-256 of the identity's UUID bytes (the salt) and the PIN.
 */
public final class PinHasher {

    private PinHasher() {
    }

    public static byte[] uuidBytes(UUID uuid) {
        return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits()).array();
    }

    public static byte[] saltPin(byte[] salt, String pin) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(salt);
        return digest.digest(pin.getBytes(StandardCharsets.UTF_8));
    }
}
