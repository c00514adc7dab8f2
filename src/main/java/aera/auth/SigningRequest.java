package aera.auth;

/** Object that specify what to do. It is created through the Builder pattern. */
public class SigningRequest {

    /**
     * Public fields let the request be changed after build(), so the builder alone cannot keep it
     * consistent.
     */
    public String message;
    public ProtocolType algorithm;
    public byte[] data;
    public byte[] signature;
    public KeyPurpose key;

    /** Return a {@link KeySelector} for step by step specification of the signing request. */
    public static KeySelector newBuilder() {
        return new Builder();
    }

    /**
     * Array fields are taken as the same references the builder holds, so later changes to the
     * caller's arrays show through the request.
     */
    private SigningRequest(Builder builder) {
        this.key = builder.key;
        this.algorithm = builder.algorithm;
        this.data = builder.data;
        this.signature = builder.signature;
        this.message = builder.message;
    }

    public String getMessage() {
        return message;
    }

    public ProtocolType getAlgorithm() {
        return algorithm;
    }

    public byte[] getData() {
        return data;
    }

    public KeyPurpose getKey() {
        return key;
    }
    public byte[] getSignature() {
        return signature;
    }

    public interface KeySelector {
        /** Use this selector to specify the key to be use. */
        AlgorithmSelector selectKey(KeyPurpose key);
    }

    public interface AlgorithmSelector {
        /** Use this selector to specify the Algorithm to be use. */
        Builder selectAlgorithm(ProtocolType algorithm);
    }

    public static class Builder implements KeySelector, AlgorithmSelector {

        private String message;
        private ProtocolType algorithm;
        private byte[] data;
        private byte[] signature;
        private KeyPurpose key;

        /**
         * Private constructor, so newBuilder is the only entry point and the selection steps
         * cannot be skipped.
         */
        private Builder() {
        }

        public AlgorithmSelector selectKey(KeyPurpose key) {
            this.key = key;
            return this;
        }

        public Builder selectAlgorithm(ProtocolType algorithm) {
            this.algorithm = algorithm;
            return this;
        }

        /**
         * No field is checked here; data and signature stay null when never set.
         */
        public SigningRequest build() {
            return new SigningRequest(this);
        }

        /**
         * Optional; may be called any number of times, and the last value wins.
         */
        public Builder setData(byte[] data) {
            this.data = data;
            return this;
        }

        public Builder setSignature(byte[] signature) {
            this.signature = signature;
            return this;
        }

    }

}
