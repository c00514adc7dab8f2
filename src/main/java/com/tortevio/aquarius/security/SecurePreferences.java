package com.tortevio.aquarius.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shared preferences whose keys are hashed and whose values are AES-encrypted with a key derived
 * from the given secure key. Instances on the same file share their state. Values missing here are
 * read from the compat preferences, where older plain values were kept.
 */
public class SecurePreferences {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private final SharedPreferences preferences;
    private final SecretKeySpec secretKey;
    private SharedPreferences compatPrefs;

    public SecurePreferences(Context context, String preferencesFile, String secureKey) throws SecurePreferencesException {
        preferences = context.getSharedPreferences(preferencesFile, Context.MODE_PRIVATE);
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(String.valueOf(secureKey).getBytes(StandardCharsets.UTF_8));
            secretKey = new SecretKeySpec(Arrays.copyOf(key, 16), "AES");
        } catch (Exception e) {
            throw new SecurePreferencesException(e);
        }
    }

    public void setCompatPrefs(SharedPreferences compatPrefs) {
        this.compatPrefs = compatPrefs;
    }

    public String getString(String key, String defaultValue) {
        String value = preferences.getString(toKey(key), null);
        if (value != null) {
            return decrypt(value);
        }
        if (compatPrefs != null && compatPrefs.contains(key)) {
            return compatPrefs.getString(key, defaultValue);
        }
        return defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key, null);
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        String value = getString(key, null);
        return value != null ? Integer.parseInt(value) : defaultValue;
    }

    public Editor edit() {
        return new Editor();
    }

    private String toKey(String key) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(hash, Base64.NO_WRAP | Base64.URL_SAFE);
        } catch (Exception e) {
            throw new SecurePreferencesException(e);
        }
    }

    private String encrypt(String value) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new SecurePreferencesException(e);
        }
    }

    private String decrypt(String value) {
        try {
            byte[] in = Base64.decode(value, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new SecurePreferencesException(e);
        }
    }

    public class Editor {

        private final SharedPreferences.Editor editor = preferences.edit();

        public Editor putString(String key, String value) {
            if (value == null) {
                return remove(key);
            }
            editor.putString(toKey(key), encrypt(value));
            return this;
        }

        public Editor putBoolean(String key, boolean value) {
            return putString(key, Boolean.toString(value));
        }

        public Editor putInt(String key, int value) {
            return putString(key, Integer.toString(value));
        }

        public Editor remove(String key) {
            editor.remove(toKey(key));
            if (compatPrefs != null) {
                compatPrefs.edit().remove(key).apply();
            }
            return this;
        }

        public void apply() {
            editor.apply();
        }
    }

    public static class SecurePreferencesException extends RuntimeException {

        public SecurePreferencesException(Throwable cause) {
            super(cause);
        }
    }
}
