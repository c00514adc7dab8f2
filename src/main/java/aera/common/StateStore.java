/*
 * Storage contract behind the authentication flow. It covers string and long values by key, a
 * token and key token, the device id, the cached device-check status with its timestamp, an
 * expiry, a readiness flag and an initialize step taking a key name, authentication mode and
 * settings.
 */
package aera.common;

import core.AuthSettings;

import aera.auth.AuthenticationMode;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public interface StateStore {
    String getValue(String key);

    void putLong(String key, long value);

    long getCompatReport();

    // Returns Object array containing code|timestamp (status)
    Object[] getCachedValues();

    boolean isReady();

    void initialize(String keyName, AuthenticationMode authenticationMode, AuthSettings authSettings);

    boolean isSamsungFingerprintDisabled();

    /**
     * Declares the same checked exceptions as AttestedKeyGenerator.decryptWithStoredKey.
     */
    String getKeyToken() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;

    void clear();

    void setReady(boolean ready);

    int getAuthModeCode();

    String getToken();

    void setToken(String token);

    boolean putString(String key, String value);

    void setDeviceCheckStatus(int status);

    void setSamsungFingerprintDisabled(boolean disabled);

    String getDeviceId();

    long getTimestamp();

    void setDeviceId(String deviceId);

    long getExpiry();
}
