package net;

/**
 * The bytes of a request to the identity service, replaced by their protected (encrypted) form
 * before they are sent.
 */
public class SecureRequest {

    private byte[] payload;

    public static SecureRequest of(byte[] payload) {
        SecureRequest request = new SecureRequest();
        request.payload = payload;
        return request;
    }

    public byte[] getPayload() {
        return payload;
    }

    public byte[] getMessage() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setProtectedPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setProtectedMessage(byte[] payload) {
        this.payload = payload;
    }
}
