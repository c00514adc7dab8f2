package aera.common;

import android.security.keystore.KeyProperties;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * Imports a key the service sent wrapped (tag -91): the bytes are unwrapped with the keystore
 * key under wrapAlias (AES key wrap) and the key is stored under alias.
 */
public class KeyStoreWriter {

    public void storeKey(String wrapAlias, String alias, byte[] wrapped) throws Exception {
        Cipher cipher = Cipher.getInstance("AESWrap");
        cipher.init(Cipher.UNWRAP_MODE, (SecretKey) AesGcmCipher.keyStore().getKey(wrapAlias, null));
        SecretKey key = (SecretKey) cipher.unwrap(wrapped, KeyProperties.KEY_ALGORITHM_AES, Cipher.SECRET_KEY);
        new AesGcmCipher().importKey(alias, key.getEncoded());
    }
}
