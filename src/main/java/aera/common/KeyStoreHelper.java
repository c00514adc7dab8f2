/*
 * Works with keys in the Android keystore. It wraps a secret with AES-GCM under a keystore alias,
 * reports whether a named key is usable as a numeric status, reads public keys from certificates
 * and signs data. getPublicKey and signData each load the AndroidKeyStore themselves, so no state
 * is kept between calls. checkKeyStatus first uses getPublicKey to detect a missing key, then
 * tests the key by signing with it.
 */
package aera.common;

import core.AuthUtils;
import core.CryptoSession;

import app.logging.KeyResult;
import app.logging.Logger;
import app.logging.LoggerFactory;

import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.UserNotAuthenticatedException;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public abstract class KeyStoreHelper {
    public static final Logger log = LoggerFactory.getLogger(KeyStoreHelper.class);

    /**
     * The label in what is stored as entry 6 of the device info, so the same key bytes wrapped
     * under different labels get different additional data. The result holds entries 1, 2 and 4
     * and no wrapped key, because the AES key stays in the keystore under symKeyAlias.
     */
    public static String wrapSecret(String what, byte[] key) throws IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        CryptoSession deviceInfo = DeviceInfoBuilder.buildDeviceInfo();
        deviceInfo.putString(6, what);
        byte[] extra = deviceInfo.toBytes();

        AesGcmCipher aesGcmCipher = new AesGcmCipher();
        byte[][] encrypted = aesGcmCipher.encryptWithAad(
                KeystoreKeyManager.symKeyAlias, key, extra);
        byte[] cipherText = encrypted[0];
        byte[] iv = encrypted[1];

        CryptoSession result = new CryptoSession();
        result.putBytes(1, cipherText);
        result.putBytes(2, iv);
        result.putBytes(4, extra);

        // The serialized CryptoSession is returned as text through AuthUtils.encode.
        return AuthUtils.encode(result.toBytes());
    }

    /**
     * Codes: 0 usable or only waiting for user authentication, 100 no certificate under the name,
     * 101 unrecoverable, 103 permanently invalidated, 104 keystore failure, 105 any other invalid
     * key, 102 any other exception.
     */
    public static KeyResult checkKeyStatus(String keyName) {
        // Probes the key by signing with it; each failure maps to its own status code.
        try {
            PublicKey publicKey = getPublicKey(keyName);
            if (publicKey == null) {
                return new KeyResult(Integer.valueOf(100));
            }

            AttestedKeyGenerator attestedKeyGenerator = new AttestedKeyGenerator();
            attestedKeyGenerator.getSigningSignature(keyName, "SHA256withECDSA");
        } catch (UserNotAuthenticatedException e) {
            // A key that only needs the user to authenticate counts as present, so this path
            // returns 0, the same as success.
            log.debug("checkPublicKey: " + e.toString());
            return new KeyResult(Integer.valueOf(0));
        } catch (UnrecoverableKeyException e) {
            log.debug("UnrecoverableKeyException(" + keyName + "): " + e.getMessage());
            return new KeyResult(Integer.valueOf(101), e);
        } catch (KeyPermanentlyInvalidatedException e) {
            log.debug("KeyPermanentlyInvalidatedException(" + keyName + "): " + e.getMessage());
            return new KeyResult(Integer.valueOf(103), e);
        } catch (KeyStoreException e) {
            log.debug("KeyStoreException(" + keyName + "): " + e.getMessage());
            return new KeyResult(Integer.valueOf(104), e);
        } catch (InvalidKeyException e) {
            // Reached only for InvalidKeyException types not caught above. On Android,
            // UserNotAuthenticatedException and KeyPermanentlyInvalidatedException are subclasses
            // of it, which is why their catches must come first.
            log.debug("InvalidKeyException(" + keyName + "): " + e.getMessage());
            return new KeyResult(Integer.valueOf(105), e);
        } catch (Exception e) {
            log.debug("KeyNotPresent(" + keyName + "): " + e.getMessage());
            // This is the only branch that also logs the full stack trace at error level; runtime
            // exceptions end up here too.
            log.error("KeyNotPresent", e);
            return new KeyResult(Integer.valueOf(102), e);
        }

        return new KeyResult(Integer.valueOf(0));
    }

    public static PublicKey getPublicKey(String alias)
            throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The AndroidKeyStore must be loaded before it is read; load takes null because there is
        // no stream or password.
        keyStore.load(null);

        Certificate certificate = keyStore.getCertificate(alias);
        // With no certificate under the alias there is no entry, and the method reports this as
        // null rather than throwing.
        if (certificate == null) {
            return null;
        }
        return certificate.getPublicKey();
    }

    public static byte[] signData(String alias, byte[] data, String algorithm) throws IOException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, SignatureException,
            UnrecoverableKeyException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // Keystore keys have no password, hence null; the cast throws ClassCastException if the
        // alias holds a secret key rather than a key pair.
        PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, null);
        // The algorithm must match the key type, for example SHA256withECDSA for an EC key, which
        // is what checkKeyStatus uses.
        Signature signature = Signature.getInstance(algorithm);
        signature.initSign(privateKey);
        signature.update(data);

        return signature.sign();
    }
}
