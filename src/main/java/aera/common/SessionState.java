/*
 * Serializable per-session record: key type and level, session id, challenge, compat report,
 * request data, signature, entropy data, and flags for biometric requirement, completion and
 * hardware backing. It uses default Java serialization, so ProtocolType and KeyPurpose values must
 * also be Serializable for the object to be written.
 */
package aera.common;

import aera.auth.KeyPurpose;
import aera.auth.ProtocolType;

import java.io.Serializable;

public class SessionState implements Serializable {
    public long getCompatReport() {
        return compatReport;
    }

    public String getChallenge() {
        return challenge;
    }

    public ProtocolType getKeyType() {
        return keyType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public KeyPurpose getKeyLevel() {
        return keyLevel;
    }

    public byte[] getRequestData() {
        return requestData;
    }
    /** The SCC record of an ID signing request: its request data. */
    public byte[] getSccData() {
        return requestData;
    }

    public byte[] getEntropyData() {
        return entropyData;
    }

    public byte[] getSignature() {
        return signature;
    }

    public boolean isBiometricRequired() {
        return biometricRequired;
    }

    public boolean isCompleted() {
        return completed;
    }

    /**
     * Stays null until setHardwareBacked is called, unlike the primitive flags, which start false.
     */
    public Boolean getHardwareBacked() {
        return hardwareBacked;
    }

    public ProtocolType keyType;
    public KeyPurpose keyLevel;
    public String sessionId;
    public String challenge;
    /**
     * -1 means no compat report has been set.
     */
    public long compatReport = -1L;
    /**
     * The byte arrays are stored and returned by reference, so changing a returned array changes
     * this session's data.
     */
    public byte[] requestData;
    public byte[] signature;
    public byte[] entropyData;
    public boolean biometricRequired = false;
    public boolean completed = false;
    public Boolean hardwareBacked;

    public void setCompatReport(long compatReport) {
        this.compatReport = compatReport;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    public void setBiometricRequired(boolean biometricRequired) {
        this.biometricRequired = biometricRequired;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setKeyType(ProtocolType keyType) {
        this.keyType = keyType;
    }

    public void setHardwareBacked(Boolean hardwareBacked) {
        this.hardwareBacked = hardwareBacked;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setKeyLevel(KeyPurpose keyLevel) {
        this.keyLevel = keyLevel;
    }

    public void setRequestData(byte[] requestData) {
        this.requestData = requestData;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }
}
