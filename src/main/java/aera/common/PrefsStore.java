/*
 * Keeps SDK state in a private SharedPreferences file, mostly as strings encrypted with AES-GCM
 * under the keystore alias encKeyAlias. encrypt and decrypt share one format: a 4-byte IV length,
 * the IV, then the ciphertext, all passed through AuthUtils.encode. Encrypted getters go through
 * decryptSafe, so unreadable data comes back as null, and the numeric getters turn missing values
 * into -999. Auth mode, compat report and device check status are stored as plain numbers instead.
 * Each write uses commit, which blocks until the data is written.
 */
package aera.common;

import aera.auth.AuthenticationMode;

import core.AuthSettings;
import core.AuthUtils;

import app.logging.Logger;
import app.logging.LoggerFactory;
import app.logging.StringUtils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class PrefsStore implements StateStore {
    /**
     * Every read and write opens this same file in MODE_PRIVATE.
     */
    public final String prefsName = "DSTORE";
    /**
     * Holds the encrypted counter that getTimestamp increments and getExpiry reads; initialize
     * sets it to 0.
     */
    public final String launchCount = "A3";
    public final String installId = "AI";
    public final String deviceIdKey = "AR";
    public final String authModeKey = "A2";
    public final String compatReportKey = "A7";
    public final String samsungFingerprintDisabledKey = "FP";
    /**
     * Key for the encrypted value behind setToken, getToken and getKeyToken.
     */
    public final String token = "TM";
    public final String userAccepted = "UA";
    public final String deviceCheckStatusKey = "DVP";
    /**
     * Paired with deviceCheckStatusKey; setDeviceCheckStatus writes both in one commit, so the
     * time always belongs to the status it was written with.
     */
    public final String deviceCheckStatusTimeKey = "DVPT";

    public final Logger log = LoggerFactory.getLogger(getClass());
    public final Context context;

    public PrefsStore(Context context) {
        this.context = context;
    }

    @Override
    public int getAuthModeCode() {
        // Reads the key written by setAuthModeCode; -999 when unset.
        return (int) getLong(authModeKey);
    }

    @Override
    public String getDeviceId() {
        return getEncrypted(deviceIdKey);
    }

    @Override
    public void setDeviceId(String deviceId) {
        putEncrypted(deviceIdKey, deviceId);
    }

    /**
     * Stores the value under the given key and returns whether the write committed.
     */
    @Override
    public boolean putString(String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit returns false when the write fails; this is the only setter here that passes that
        // result back.
        return editor.commit();
    }

    @Override
    public void setDeviceCheckStatus(int status) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(deviceCheckStatusKey, status);
        editor.putLong(deviceCheckStatusTimeKey, System.currentTimeMillis());
        editor.commit();
    }

    @Override
    public void setReady(boolean value) {
        // value + "" gives "true" or "false", which isReady parses back; if encrypt fails it
        // returns null and that null is written.
        String encrypted = encrypt(value + "");
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(userAccepted, encrypted);
        editor.commit();
    }

    @Override
    public boolean isReady() {
        // parseBoolean gives false for null, so a missing or undecryptable value reads as not
        // ready.
        return Boolean.parseBoolean(getEncrypted( userAccepted));
    }

    @Override
    public Object[] getCachedValues() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        int verCode = sharedPreferences.getInt(deviceCheckStatusKey, -1);
        // -1 marks an unset value, so a stored status of -1 is also reported as null.
        Integer preVerCode = verCode == -1 ? null : verCode;

        long verTime = sharedPreferences.getLong(deviceCheckStatusTimeKey, -1L);
        Long preVerTime = verTime == -1L ? null : verTime;

        return new Object[]{preVerCode, preVerTime};
    }

    @Override
    public long getExpiry() {
        // Reads the same counter as getTimestamp without changing it; -999 when unset.
        return getEncryptedLong( launchCount);
    }

    @Override
    public void setToken(String token) {
        putEncrypted(this.token, token);
    }

    @Override
    public String getToken() {
        return getEncrypted( this.token);
    }

    @Override
    public long getTimestamp() {
        // Example: after initialize stores 0, the first call stores and returns 1 and the next 2.
        // An unset counter reads as -999, which is negative, so it is returned unchanged and
        // nothing is written.
        long count = getEncryptedLong( launchCount);
        if (count >= 0) {
            ++count;
            putEncryptedLong(launchCount, count);
        }

        return count;
    }

    @Override
    public long getCompatReport() {
        // The cast to int truncates stored values beyond int range.
        return (int) getLong( compatReportKey);
    }

    public void setInstallId(String id) {
        putEncrypted( installId, id);
    }

    @Override
    public boolean isSamsungFingerprintDisabled() {
        return Boolean.parseBoolean(getEncrypted( samsungFingerprintDisabledKey));
    }

    @Override
    public void initialize(String id, AuthenticationMode authMode, AuthSettings authSettings) {
        // Mode code and compat report are written as plain longs, the install id and counter
        // encrypted; the counter starts at 0, so getTimestamp starts counting from 1.
        setInstallId(id);
        setAuthModeCode(authMode.getCode());
        setCompatReport(authSettings.getTimestamp());
        putEncryptedLong(launchCount, 0L);
    }

    @Override
    public void setSamsungFingerprintDisabled(boolean disabled) {
        putEncrypted(samsungFingerprintDisabledKey, disabled + "");
    }

    @Override
    public void clear() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // On SharedPreferences, putString with null acts like remove, so these and the later
        // putString calls delete their keys just as remove does.
        editor.putString(launchCount, null);
        editor.putString( installId, null);
        editor.putString(deviceIdKey, null);
        editor.remove(compatReportKey);
        // AD, CH, SNR and SNM have no fields here but are cleared too; the device check status and
        // its time are left in place.
        editor.remove("AD");
        editor.remove(samsungFingerprintDisabledKey);
        editor.remove(userAccepted);
        editor.remove(authModeKey);
        editor.remove(token);
        editor.putString("CH", null);
        editor.putString("SNR", null);
        editor.putString("SNM", null);

        editor.commit();
    }

    @Override
    public String getKeyToken() throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException, CertificateException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Reads the stored string directly; unlike getToken, a decryption failure is thrown to the
        // caller instead of becoming null.
        String keyToken = sharedPreferences.getString(token, null);
        if (!StringUtils.isPresent(keyToken)) {
            return null;
        }

        return decrypt(keyToken);
    }

    public String decryptSafe(String encrypted) {
        try {
            return decrypt(encrypted);
        } catch (Exception e) {
            log.error("Failed", e);
        }
        return null;
    }

    public String decrypt(String encrypted) throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException, CertificateException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        ByteBuffer byteBuffer = ByteBuffer.wrap(AuthUtils.decode(encrypted));
        int ivSize = byteBuffer.getInt();
        // Only IV lengths from 12 to 15 are accepted; any other length stops here before any
        // decryption.
        if (ivSize < 12 || ivSize >= 16) { // check input parameter
            throw new IllegalArgumentException("invalid iv length");
        }

        byte[] iv = new byte[ivSize];
        byteBuffer.get(iv);

        // Everything after the IV is ciphertext: with a 12-byte IV and a 20-byte ciphertext, the
        // decoded input is 4 + 12 + 20 = 36 bytes.
        byte[] cipherText = new byte[byteBuffer.remaining()];
        byteBuffer.get(cipherText);

        AesGcmCipher aesGcmCipher = new AesGcmCipher();
        byte[] decrypted = aesGcmCipher.decrypt(KeystoreKeyManager.encKeyAlias, cipherText, iv);
        // ISO-8859-1 maps each byte to one char, matching encrypt, so any byte sequence converts
        // back and forth unchanged.
        return new String(decrypted, "ISO-8859-1");
    }

    /**
     * Returns null after logging on any failure; putEncrypted then writes that null.
     */
    public String encrypt(String text) {
        try {
            AesGcmCipher aesGcmCipher = new AesGcmCipher();
            byte[][] encryptResult = aesGcmCipher.encrypt(
                    KeystoreKeyManager.encKeyAlias, text.getBytes("ISO-8859-1"));
            byte[] ciphertext = encryptResult[0];
            byte[] iv = encryptResult[1];

            ByteBuffer byteBuffer = ByteBuffer.allocate(4 + iv.length + ciphertext.length);
            // putInt writes the length big-endian, the order getInt in decrypt reads it back in.
            byteBuffer.putInt(iv.length);
            byteBuffer.put(iv);
            byteBuffer.put(ciphertext);

            return AuthUtils.encode(byteBuffer.array());
        } catch (Exception e) {
            log.error("Failed", e);
        }

        return null;
    }

    public void putEncrypted(String key, String value) {
        String encrypt = encrypt(value);
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, encrypt);
        editor.commit();
    }

    public String getEncrypted(String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String encrypted = sharedPreferences.getString(key, null);
        if (!StringUtils.isPresent(encrypted)) {
            return null;
        }

        // A decryption failure is logged and gives null, just like a missing key.
        return decryptSafe(encrypted);
    }

    @Override
    public void putLong(String key, long value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public long getEncryptedLong(String key) {
        String encrypted = getEncrypted(key);
        if (encrypted == null) {
            return -999L;
        } else {
            // A decrypted value that is not a decimal number throws NumberFormatException here,
            // and it is not caught.
            return Long.parseLong(encrypted);
        }
    }

    public void putEncryptedLong(String key, long value) {
        putEncrypted(key, value + "");
    }

    public long getLong(String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // -999 marks an unset key; getAuthModeCode and getCompatReport pass it on unchanged.
        return sharedPreferences.getLong(key, -999L);
    }

    public void setCompatReport(long value) {
        putLong(compatReportKey, value);
    }

    public void setAuthModeCode(int value) {
        putLong(authModeKey, value);
    }

    @Override
    public String getValue(String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Returns the stored string without decrypting, so encrypted entries come back in their
        // encoded form.
        return sharedPreferences.getString(key, null);
    }
}
