/*
 * Encrypts data for a holder of an RSA private key and decrypts such data, using a hybrid scheme.
 * encryptHybrid creates a fresh AES key and IV, encrypts the payload with AES-GCM using serialized
 * device info as additional authenticated data, and wraps the AES key with RSA-OAEP through
 * rsaEncrypt. The pieces are packed as numbered CryptoSession entries. decryptHybrid reads entries
 * 1 to 3, unwraps the key with rsaDecrypt and hands off to decryptAesGcm. The public fields are
 * read on each call, so changing them affects every later call on the same instance.
 */
package aera.common;

import core.AttestationException;
import core.AuthUtils;
import core.CryptoSession;

import aera.auth.SdkError;
import aera.auth.ErrorCode;

import app.logging.Logger;
import app.logging.LoggerFactory;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper {
    public final Logger log = LoggerFactory.getLogger(getClass());
    /**
     * Provider name, passed only to Cipher.getInstance in rsaEncrypt; the other ciphers and the
     * key factory use the default provider lookup.
     */
    public final String provider = "BC";
    /**
     * Transformation used by both RSA methods; each pairs it with an explicit OAEPParameterSpec
     * naming SHA-1 for the digest and for MGF1.
     */
    public String oaepTransformation = "RSA/ECB/OAEPWithSHA-1AndMGF1Padding";
    /**
     * GCM tag length in bits, used both when encrypting and when decrypting; if the two sides use
     * different values, the tag check fails.
     */
    public int gcmTagLength = 128;
    /**
     * AES key length in bits for the per-call key in encryptHybrid; 256 gives a 32-byte key before
     * RSA wrapping.
     */
    public int aesKeySize = 256;
    /**
     * Shared by AES key generation and IV creation in encryptHybrid.
     */
    public SecureRandom random = new SecureRandom();

    /**
     * Decrypts and verifies in a single doFinal call, so the input must be the ciphertext followed
     * by its tag. A wrong key or IV, or altered data, throws a BadPaddingException subclass
     * instead of returning bytes.
     */
    public byte[] decryptAesGcm(byte[] cipherText, byte[] iv, SecretKey aesKey)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        AlgorithmParameterSpec gcmSpec = new GCMParameterSpec(gcmTagLength, iv);
        cipher.init(Cipher.DECRYPT_MODE, aesKey, gcmSpec);
        return cipher.doFinal(cipherText);
    }

    /**
     * Expects DER-encoded X.509 SubjectPublicKeyInfo bytes; other encodings raise
     * InvalidKeySpecException.
     */
    public PublicKey parseRsaPublicKey(byte[] keyData)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        X509EncodedKeySpec rsaPublicKeySpec = new X509EncodedKeySpec(keyData);
        KeyFactory kf = KeyFactory.getInstance("RSA");

        return kf.generatePublic(rsaPublicKeySpec);
    }

    public byte[] encryptWithEmbeddedKey(byte[] plainTextToEncrypt) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The constant is decoded with AuthUtils.decode and handed to parseRsaPublicKey, so it
        // must decode to X.509 public key bytes; it is decoded and parsed again on every call.
        byte[] publicKeyData = AuthUtils.decode("MIIBIjANBgkqhkiG9w0TSNZWELAUGG8PEEAMUoQACCSCs3u0YuoQ/y3YLJgHg+3iGrEjcZNdRIDhz8WcVxRdyWMza/cTZI1fmujT5bEj0AAcEVUX62/gCgte+/mf64rglL+/NWWt/zU+UbSMLBlA2OYfrKEVmtbPkG5iW0sNqV/lGfSlMZBeyrYjc/OyySjWVh6gF19F7d5FqS2lQTk62PLpW7OVoMe1hHV9FgXwbrTMRpHQLDI5z5wC0jCu1+7kTSQmMa9aVP8pOv1ch/k6D2LCdpQBRZ9DSr7SAVA3hlt64K2hyfVTlcjZDnyzK6d5m4v6KXqW3FAC07KOc2haLHL+0rZP5uI58x77F/u8A+BTdR3PpqlwRG78wT/yBpOnZQDITTPU");
        PublicKey publicKey = parseRsaPublicKey(publicKeyData);
        return encryptHybrid(plainTextToEncrypt, publicKey);
    }

    /**
     * Each call makes a new AES key and IV, so encrypting the same plaintext twice gives different
     * output.
     */
    public byte[] encryptHybrid(byte[] plainTextToEncrypt, PublicKey publicKey)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // Configure an AES key generator to generate an ephemeral key.
        KeyGenerator keyGenerator;
        try {
            keyGenerator = KeyGenerator.getInstance("AES");
        } catch (NoSuchAlgorithmException e) {
            // Turns the checked exception into an AttestationException carrying KEYGEN_ERROR, so
            // callers see that type for this failure.
            throw new AttestationException(new SdkError(ErrorCode.KEYGEN_ERROR, "Could not create keygenerator for AES. Error is : " + e.getMessage()));
        }

        // Device info is serialized once and used both as GCM additional data and as entry 4 of
        // the result, so a reader has the exact bytes that were authenticated.
        CryptoSession deviceInfo = DeviceInfoBuilder.buildDeviceInfo();
        byte[] extra = deviceInfo.toBytes();

        keyGenerator.init(aesKeySize, random);
        Key aesKey = keyGenerator.generateKey();
        // The IV is 12 bytes, the standard GCM length, and random on each call; GCM needs it never
        // to repeat under one key, and here each key is used only once.
        byte[] iv = new byte[12];
        random.nextBytes(iv);

        Cipher aesGcmCipher = Cipher.getInstance("AES/GCM/NoPadding");
        AlgorithmParameterSpec gcmParameterSpec = new GCMParameterSpec(gcmTagLength, iv);
        aesGcmCipher.init(Cipher.ENCRYPT_MODE, aesKey, gcmParameterSpec);
        // updateAAD has to come before doFinal; these bytes are authenticated but not encrypted.
        aesGcmCipher.updateAAD(extra);
        // doFinal appends the tag to the ciphertext: with a 128-bit tag, a 100-byte plaintext
        // gives 116 bytes.
        byte[] cipherText = aesGcmCipher.doFinal(plainTextToEncrypt);

        // The entry numbers form the layout that decryptHybrid reads back: 1 ciphertext, 2 IV, 3
        // RSA-wrapped key, 4 the additional data bytes.
        CryptoSession result = new CryptoSession();
        result.putBytes(1, cipherText);
        result.putBytes(2, iv);
        byte[] keyBytes = aesKey.getEncoded();
        // The raw AES key is wrapped with RSA-OAEP; the wrapped length equals the RSA modulus size
        // in bytes, for example 256 for a 2048-bit key.
        byte[] encryptedKey = rsaEncrypt(publicKey, keyBytes);
        result.putBytes(3, encryptedKey);
        result.putBytes(4, extra);

        return result.toBytes();
    }

    /**
     * Reads the ciphertext, IV and wrapped key from entries 1, 2 and 3. A private key that does
     * not match fails in rsaDecrypt before any AES work.
     */
    public byte[] decryptHybrid(byte[] encryptedContentKeyObj, PrivateKey privateKey) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        CryptoSession session = CryptoSession.parse(encryptedContentKeyObj);
        byte[] cipherText = session.get(1).getBytes();
        byte[] iv = session.get(2).getBytes();
        byte[] keyBytes = rsaDecrypt(privateKey, session.get(3).getBytes());
        // The unwrapped bytes become an AES key of whatever length they have; 32 bytes give
        // AES-256.
        SecretKey aesKey = new SecretKeySpec(keyBytes, "AES");
        return decryptAesGcm(cipherText, iv, aesKey);
    }

    public byte[] rsaDecrypt(PrivateKey privateKey, byte[] cipherText)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // These OAEP parameters are the same as in rsaEncrypt; if the parameters differ between
        // the two sides, decryption fails with BadPaddingException.
        OAEPParameterSpec mgfSpec = new OAEPParameterSpec("SHA-1", "MGF1", MGF1ParameterSpec.SHA1,
                PSource.PSpecified.DEFAULT);
        Cipher cipher = Cipher.getInstance(oaepTransformation);
        cipher.init(Cipher.DECRYPT_MODE, privateKey, mgfSpec);
        return cipher.doFinal(cipherText);
    }

    public byte[] rsaEncrypt(PublicKey publicKey, byte[] plainText)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        OAEPParameterSpec mgfSpec = new OAEPParameterSpec("SHA-1", "MGF1", MGF1ParameterSpec.SHA1,
                PSource.PSpecified.DEFAULT);
        // This lookup names the provider, so it throws NoSuchProviderException if no provider of
        // that name is registered.
        Cipher cipher = Cipher.getInstance(oaepTransformation, provider);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey, mgfSpec);
        return cipher.doFinal(plainText);
    }
}
