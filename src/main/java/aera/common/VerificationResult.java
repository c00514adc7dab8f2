package aera.common;

/**
 * What the registration page hands over through its bridge: the identity's token (its SDK id),
 * the page's public key (the serial of the keys made for it) and the payload (the Base64
 * attestation data, which is also the key name).
 */
public class VerificationResult {
    public String token;
    public String publicKey;
    public String payload;

    public void setToken(String token) {
        this.token = token;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getValue() {
        return token;
    }

    public String getSdkValue() {
        return token;
    }

    public String getKeyData() {
        return token;
    }

    public String getData() {
        return payload;
    }

    public String getKeyName() {
        return payload;
    }

    public String getSerial() {
        return publicKey;
    }
}
