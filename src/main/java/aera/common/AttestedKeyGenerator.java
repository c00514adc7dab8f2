/*
 * Creates Android Keystore key pairs with attestation challenges and records facts about each key
 * in a CryptoSession. The challenge is the cookie bytes followed by the nonce bytes. After
 * generation, the leaf certificate and, optionally, the middle of the chain are read back from the
 * keystore by alias and written to session indices chosen by the caller. The L1 and L2 methods
 * build on generateBiometricKeyPair, while L3 generates its key directly. Each then queries
 * KeyInfo and stores keystore flags as 1 for true and 2 for false. Signing and hybrid decryption
 * look keys up again by alias, so a key must be generated under that alias first.
 */
package aera.common;

import core.AttestationException;
import core.CryptoSession;
import core.Encodings;

import aera.auth.SdkError;
import aera.auth.ErrorCode;

import app.logging.ApiLevels;
import app.logging.Logger;
import app.logging.LoggerFactory;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;
import android.security.keystore.StrongBoxUnavailableException;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.Signature;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class AttestedKeyGenerator {
    public static Logger logger = LoggerFactory.getLogger(AttestedKeyGenerator.class);

    /**
     * Generates a P-256 EC signing key that needs user authentication, using SHA-256 only, and
     * reports on it through reqDI. keyId picks the session index for the leaf certificate. doChain
     * adds the middle of the chain at index -14 through exportCertificate. The private key stays
     * in AndroidKeyStore under keyName; generating again with the same alias replaces it there.
     */
    public final KeyPair generateBiometricKeyPair(String keyName, CryptoSession reqDI, byte[] cookie, byte[] nonce, byte keyId, boolean doChain, boolean invalidatedByBiometricEnrollment) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        // Index -8 starts at 2 and becomes 1 only when the StrongBox attempt below succeeds, so
        // every fallback path and every pre-P device leaves it at 2.
        reqDI.putByte(-8, (byte) 2);
        final KeyPairGenerator keyPairGenerator = KeyPairGenerator
                .getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
        final KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder( //
                keyName, KeyProperties.PURPOSE_SIGN //
        ).setAlgorithmParameterSpec(new ECGenParameterSpec("P-256")) //
                .setDigests(KeyProperties.DIGEST_SHA256);
        // Authentication is required on every API level. The lines below refine it only where the
        // platform offers the matching setters.
        builder.setUserAuthenticationRequired(true);
        if (ApiLevels.supportsAttestation()) {
            builder.setInvalidatedByBiometricEnrollment(
                    invalidatedByBiometricEnrollment);
        }

        if (ApiLevels.supportsAuthParameters()) {
            // A timeout of 0 means the keystore demands a fresh strong-biometric authentication
            // for each use of the key, not a time window.
            final int TIMEOUT = 0;
            final int AUTH_BIOMETRIC_STRONG = KeyProperties.AUTH_BIOMETRIC_STRONG;
            builder.setUserAuthenticationParameters(TIMEOUT, AUTH_BIOMETRIC_STRONG);
            logger.debug("Gen: KeyProperties.AUTH_BIOMETRIC_STRONG");
        }

        if (ApiLevels.supportsAttestation()) {
            // Example: a 16-byte cookie and a 32-byte nonce give a 48-byte challenge with the
            // nonce starting at offset 16. A null cookie or nonce throws NullPointerException
            // here.
            byte[] cch = new byte[cookie.length + nonce.length];
            System.arraycopy(cookie, 0, cch, 0, cookie.length);
            System.arraycopy(nonce, 0, cch, cookie.length, nonce.length);
            builder.setAttestationChallenge(cch);
        }

        KeyPair keyPair;
        // StrongBox can only be requested from Android P on; older levels go straight to the
        // default keystore.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Prefer StrongBox, fall back to the regular keystore
            try {
                builder.setIsStrongBoxBacked(true);
                keyPairGenerator.initialize(builder.build());
                keyPair = keyPairGenerator.generateKeyPair();
                // Written only after generateKeyPair returns. A StrongBox failure jumps to a catch
                // before this line, so -8 keeps its 2.
                reqDI.putByte(-8, (byte) 1);
                logger.debug("Gen: Device with strongbox");
            } catch (StrongBoxUnavailableException e) {
                logger.debug("Gen: Device without strongbox: " + StrongBoxErrors.toErrorString(e));
                // The builder is reused, so the StrongBox flag must be cleared before the spec is
                // rebuilt. The challenge and authentication settings carry over unchanged.
                builder.setIsStrongBoxBacked(false);
                keyPairGenerator.initialize(builder.build());
                keyPair = keyPairGenerator.generateKeyPair();
            } catch (java.security.ProviderException e) {
                logger.debug("Gen: Device failed with strongbox", e);
                builder.setIsStrongBoxBacked(false);
                keyPairGenerator.initialize(builder.build());
                keyPair = keyPairGenerator.generateKeyPair();
            } catch (Exception e) {
                logger.debug("GenCatch: Device failed with strongbox", e);
                builder.setIsStrongBoxBacked(false);
                keyPairGenerator.initialize(builder.build());
                keyPair = keyPairGenerator.generateKeyPair();
            }
        } else {
            keyPairGenerator.initialize(builder.build());
            keyPair = keyPairGenerator.generateKeyPair();
        }

        // The certificate is read back by alias, so this call must come after generation.
        if (ApiLevels.supportsAttestation()) {
            exportCertificate(keyName, reqDI, keyId, doChain);
        }


        return keyPair;
    }

    /**
     * Generates a 2048-bit RSA decryption key with public exponent 65537 and OAEP padding, usable
     * without user authentication. Only the nonce is the attestation challenge; no cookie is used.
     * The encoded public key goes to index 26, and the leaf certificate goes to -10 without any
     * chain.
     */
    public KeyPair generateRsaKeyPair(String keyName, CryptoSession reqDI, byte[] nonce) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {

        final KeyPairGenerator keyPairGenerator = KeyPairGenerator
                .getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder( //
                keyName, KeyProperties.PURPOSE_DECRYPT //
        ).setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4)) //
                .setDigests(KeyProperties.DIGEST_SHA1, KeyProperties.DIGEST_SHA256) //
                .setUserAuthenticationRequired(false) //
                .setEncryptionPaddings(
                        KeyProperties.ENCRYPTION_PADDING_RSA_OAEP
                );


        if (ApiLevels.supportsAttestation()) {
            builder.setAttestationChallenge(nonce);
            builder.setInvalidatedByBiometricEnrollment(false);
        }

        keyPairGenerator.initialize(builder.build());
        final KeyPair keyPair = keyPairGenerator.generateKeyPair();

        // Store public key
        reqDI.putBytes(26, keyPair.getPublic().getEncoded());
        // The marker here is 0, while the L1, L2 and L3 methods write 1 next to their public keys
        // at 29, 4 and 32.
        reqDI.putByte(27, (byte) 0);

        if (ApiLevels.supportsAttestation()) {
            exportCertificate(keyName, reqDI, -10, false);
        }

        return keyPair;
    }

    /**
     * Generates a P-256 EC signing key usable with SHA-256 or SHA-512 and without user
     * authentication. When attestation is false, there is no challenge, no hardware check and no
     * write to reqDI. When it is true, a key outside secure hardware is rejected with
     * NOT_COMPATIBLE unless doChain is set.
     */
    public KeyPair generateBaseKeyPair(String keyName, CryptoSession reqDI, byte[] cookie, byte[] nonce, boolean doChain, boolean attestation) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        final KeyPairGenerator keyPairGenerator = KeyPairGenerator
                .getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");

        final KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder( //
                keyName, KeyProperties.PURPOSE_SIGN //
        ).setAlgorithmParameterSpec(new ECGenParameterSpec("P-256")) //
                .setDigests(
                        KeyProperties.DIGEST_SHA256,
                        KeyProperties.DIGEST_SHA512
                )
                .setUserAuthenticationRequired(false);

        // cookie and nonce are read only inside this branch, so callers passing attestation false
        // may give null for both.
        if (ApiLevels.supportsAttestation() && attestation) {
            byte[] cch = new byte[cookie.length + nonce.length];
            System.arraycopy(cookie, 0, cch, 0, cookie.length);
            System.arraycopy(nonce, 0, cch, cookie.length, nonce.length);
            builder.setAttestationChallenge(cch);
        }

        keyPairGenerator.initialize(builder.build());
        final KeyPair keyPair = keyPairGenerator.generateKeyPair();

        if (attestation) {
            try {
                // Reading KeyInfo for a keystore private key goes through a KeyFactory from the
                // AndroidKeyStore provider. The same pattern appears in the L1, L2 and L3 methods.
                final KeyFactory factory = KeyFactory.getInstance(
                        keyPair.getPrivate().getAlgorithm(), "AndroidKeyStore");
                final KeyInfo keyInfo = factory.getKeySpec(keyPair.getPrivate(), KeyInfo.class);

                // Here doChain decides whether a key outside secure hardware is accepted. With
                // doChain set, the method goes on and still exports certificates.
                if (!keyInfo.isInsideSecureHardware()) {
                    if (!doChain) {
                        logger.debug("BaseKey not in HW, the journey ends here");
                        throw new AttestationException(new SdkError(ErrorCode.NOT_COMPATIBLE, "BaseKey not in HW"));
                    }

                    logger.debug("BaseKey not in HW, the journey continues");
                }

                logger.debug("BaseKey:isUserAuthenticationRequired: " + keyInfo.isUserAuthenticationRequired());
                logger.debug("BaseKey:isInvalidatedByBiometricEnrollment: " + keyInfo.isInvalidatedByBiometricEnrollment());
                logger.debug("BaseKey:getUserAuthenticationValidityDurationSeconds: " + keyInfo.getUserAuthenticationValidityDurationSeconds());

                final boolean flag = keyInfo.isUserAuthenticationRequirementEnforcedBySecureHardware();
                logger.debug("BaseKey:isUserAuthenticationRequirementEnforcedBySecureHardware: " + flag);
            } catch (InvalidKeySpecException e) {
                logger.info("Failed to retrieve BaseKey", e);
                throw new AttestationException(new SdkError(ErrorCode.KEYGEN_ERROR, "BaseKey is invalid"), e);
            }
        }

        if (ApiLevels.supportsAttestation() && attestation) {
            // The chain flag is fixed at true, so the middle of the chain is written to -16 even
            // when the caller passed doChain false. The leaf goes to -13.
            exportCertificateChain(keyName, reqDI, -13, -16, true);
        }

        return keyPair;
    }

    /**
     * Generates a biometric key whose leaf certificate goes to index -12 and which new biometric
     * enrollment invalidates where the setting applies. A key outside secure hardware throws
     * NOT_COMPATIBLE. Otherwise the method records enrollment invalidation at -4 and
     * hardware-enforced authentication at -3, then the encoded public key at 28 with 1 at 29. The
     * key is already stored under keyName when the hardware check throws.
     */
    public void createL1Key(String keyName, CryptoSession reqDI, byte[] cookie, byte[] nonce, boolean doChain) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        final KeyPair keyPair = generateBiometricKeyPair(keyName, reqDI,
                cookie,
                nonce,
                (byte) -12,
                doChain,
                true
        );

        final KeyFactory factory = KeyFactory.getInstance(keyPair.getPrivate().getAlgorithm(), "AndroidKeyStore");
        try {
            final KeyInfo keyInfo = factory.getKeySpec(keyPair.getPrivate(), KeyInfo.class);
            // This check runs after generateBiometricKeyPair has already exported certificates
            // into reqDI, so those entries remain even when this throws.
            if (!keyInfo.isInsideSecureHardware()) {
                throw new AttestationException(new SdkError(ErrorCode.NOT_COMPATIBLE, "L1Key not in HW"));
            }

            logger.debug("isUserAuthenticationRequired: " + keyInfo.isUserAuthenticationRequired());
            logger.debug("isInvalidatedByBiometricEnrollment: " + keyInfo.isInvalidatedByBiometricEnrollment());
            reqDI.putByte(-4, (byte)
                    (keyInfo.isInvalidatedByBiometricEnrollment() ? 1 : 2)
            );

            logger.debug("getUserAuthenticationValidityDurationSeconds: " + keyInfo.getUserAuthenticationValidityDurationSeconds());

            final boolean flag = keyInfo.isUserAuthenticationRequirementEnforcedBySecureHardware();
            logger.debug("isUserAuthenticationRequirementEnforcedBySecureHardware: " + flag);
            reqDI.putByte(-3, (byte)
                    (flag ? 1 : 2)
            );

            // The public key is written only after both flag bytes, so a session holding index 28
            // also holds -4 and -3.
            reqDI.putBytes(28, keyPair.getPublic().getEncoded());
            reqDI.putByte(29, (byte) 1);
        } catch (InvalidKeySpecException e) {
            logger.debug("Failed to retrieve keyInfo", e);
            throw new AttestationException(new SdkError(ErrorCode.KEYGEN_ERROR, "L1Key is invalid"), e);
        }
    }


    /**
     * Same flow as createL1Key, but the leaf certificate goes to -1 and the key is not invalidated
     * by new enrollment where the setting applies. The public key goes to 3 with 1 at 4. The
     * KEYGEN_ERROR thrown for InvalidKeySpecException carries no cause.
     */
    public void createL2Key(String keyName, CryptoSession reqDI, byte[] cookie, byte[] nonce, boolean doChain) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        KeyPair keyPair = generateBiometricKeyPair(keyName, reqDI,
                cookie,
                nonce,
                (byte) -1,
                doChain,
                false
        );

        final KeyFactory factory = KeyFactory.getInstance(
                keyPair.getPrivate().getAlgorithm(), "AndroidKeyStore");
        try {
            final KeyInfo keyInfo = factory.getKeySpec(keyPair.getPrivate(), KeyInfo.class);

            if (!keyInfo.isInsideSecureHardware()) {
                throw new AttestationException(new SdkError(ErrorCode.NOT_COMPATIBLE, "L2Key not in HW"));
            }

            logger.debug("isUserAuthenticationRequired: " + keyInfo.isUserAuthenticationRequired());
            logger.debug("isInvalidatedByBiometricEnrollment: " + keyInfo.isInvalidatedByBiometricEnrollment());
            reqDI.putByte(-4, (byte)
                    (keyInfo.isInvalidatedByBiometricEnrollment() ? 1 : 2)
            );

            logger.debug("getUserAuthenticationValidityDurationSeconds: " + keyInfo.getUserAuthenticationValidityDurationSeconds());

            final boolean flag = keyInfo.isUserAuthenticationRequirementEnforcedBySecureHardware();
            logger.debug("isUserAuthenticationRequirementEnforcedBySecureHardware: " + flag);
            reqDI.putByte(-3, (byte)
                    (flag ? 1 : 2)
            );

            reqDI.putBytes(3, keyPair.getPublic().getEncoded());
            reqDI.putByte(4, (byte) 1);
        } catch (InvalidKeySpecException e) {
            logger.debug("Failed to retrieve keyInfo", e);
            throw new AttestationException(new SdkError(ErrorCode.KEYGEN_ERROR, "L2Key is invalid"));
        }
    }


    /**
     * Generates a P-256 EC signing key that accepts strong biometric or device credential and
     * stays usable for L3KeyTimeoutSeconds after authentication. Unlike L1 and L2, it does not
     * require secure hardware. It records hardware placement at -2 next to -4 and -3, and stores
     * the public key at 31 with 1 at 32. Certificates go to -13 and -16 as in generateBaseKeyPair.
     */
    public KeyPair createL3Key(String keyName, CryptoSession reqDI, byte[] cookie, byte[] nonce,
                        int L3KeyTimeoutSeconds) throws NoSuchAlgorithmException, NoSuchProviderException {
        final KeyPairGenerator keyPairGenerator = KeyPairGenerator
                .getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");

        final KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder( //
                keyName, KeyProperties.PURPOSE_SIGN //
        ).setAlgorithmParameterSpec(new ECGenParameterSpec("P-256")) //
                .setDigests(
                        KeyProperties.DIGEST_SHA256,
                        KeyProperties.DIGEST_SHA512
                );
        builder.setUserAuthenticationRequired(true);

        // Older levels take only a validity duration; they have no parameter for the allowed
        // authenticator types.
        if (ApiLevels.supportsAuthParameters()) {
            // Example: 300 lets the key sign for five minutes after one authentication.
            builder.setUserAuthenticationParameters(L3KeyTimeoutSeconds, KeyProperties.AUTH_BIOMETRIC_STRONG | KeyProperties.AUTH_DEVICE_CREDENTIAL);
        } else {
            builder.setUserAuthenticationValidityDurationSeconds(L3KeyTimeoutSeconds);
        }

        if (ApiLevels.supportsAttestation()) {
            byte[] cch = new byte[cookie.length + nonce.length];
            System.arraycopy(cookie, 0, cch, 0, cookie.length);
            System.arraycopy(nonce, 0, cch, cookie.length, nonce.length);
            builder.setAttestationChallenge(cch);
        }

        final KeyPair keyPair;
        // Generation and chain export share one try, so a keystore, provider or certificate error
        // each surfaces as one KEYGEN_ERROR with its cause.
        try {
            keyPairGenerator.initialize(builder.build());
            keyPair = keyPairGenerator.generateKeyPair();

            if (ApiLevels.supportsAttestation()) {
                exportCertificateChain(keyName, reqDI, -13, -16, true);
            }
        } catch (Exception e) {
            logger.info("Failed to generate L3Key", e);
            throw new AttestationException(new SdkError(ErrorCode.KEYGEN_ERROR, "Failed to generate L3Key"), e);
        }

        try {
            final KeyFactory factory = KeyFactory.getInstance(
                    keyPair.getPrivate().getAlgorithm(), "AndroidKeyStore");

            final KeyInfo keyInfo = factory.getKeySpec(keyPair.getPrivate(), KeyInfo.class);
            final boolean L3isInHW = keyInfo.isInsideSecureHardware();
            // Index -2 is written only here. A key outside hardware is accepted and reported as 2
            // rather than rejected.
            reqDI.putByte(-2, (byte)
                    (L3isInHW ? 1 : 2)
            );

            DebugLog.log("L3KeyInHW_disabled");

            logger.debug("isUserAuthenticationRequired: " + keyInfo.isUserAuthenticationRequired());
            logger.debug("isInvalidatedByBiometricEnrollment: " + keyInfo.isInvalidatedByBiometricEnrollment());
            reqDI.putByte(-4, (byte)
                    (keyInfo.isInvalidatedByBiometricEnrollment() ? 1 : 2)
            );

            logger.debug("getUserAuthenticationValidityDurationSeconds: " + keyInfo.getUserAuthenticationValidityDurationSeconds());

            final boolean flag = keyInfo.isUserAuthenticationRequirementEnforcedBySecureHardware();
            logger.debug("isUserAuthenticationRequirementEnforcedBySecureHardware: " + flag);
            reqDI.putByte(-3, (byte)
                    (flag ? 1 : 2)
            );

            reqDI.putBytes(31, keyPair.getPublic().getEncoded());
            reqDI.putByte(32, (byte) 1);
        } catch (InvalidKeySpecException e) {
            logger.info("Failed to retrieve L3Key", e);
            throw new AttestationException(new SdkError(ErrorCode.KEYGEN_ERROR, "L3Key is invalid"), e);
        }

        return keyPair;
    }

    /**
     * Returns a Signature already set up to sign with the private key stored under keyName. alg
     * must name a digest the key was generated with, for example SHA-256 for the biometric keys. A
     * missing alias, or an entry that is not a private key, throws
     * SIGNING_ERROR_KEY_PERM_INVALIDATED.
     */
    public Signature getSigningSignature(String keyName, String alg) throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, CertificateException {
        final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // An AndroidKeyStore instance must be loaded before any lookup. It takes no stream or
        // password, hence null.
        keyStore.load(null);
        final KeyStore.Entry entry = keyStore.getEntry(keyName, null);

        if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
            throw new AttestationException(new SdkError(ErrorCode.SIGNING_ERROR_KEY_PERM_INVALIDATED, "No privateKey found"));
        }

        final Signature s = Signature.getInstance(alg);
        s.initSign(((KeyStore.PrivateKeyEntry) entry).getPrivateKey());

        return s;
    }

    /**
     * Reads the keystore certificate chain for keyName and writes the DER-encoded leaf to index.
     * Example: with doChain and a chain [c0, c1, c2, c3], c1 and c2 are encoded together through
     * Encodings.encodeCertificates and stored at index2; a two-certificate chain stores an
     * encoding of zero certificates.
     */
    public final void exportCertificateChain(String keyName, CryptoSession reqDI, int index, int index2, boolean doChain) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);

        final Certificate[] certs = keyStore.getCertificateChain(keyName);

        if (doChain) {
            logger.debug("fullAttestationChain");
            // Chain without the leaf and the last certificate
            final Certificate[] subCerts = Arrays.copyOfRange(certs, 1, certs.length - 1);
            reqDI.putBytes(index2, Encodings.encodeCertificates(subCerts));
        }

        // The leaf is written whether or not doChain is set, and after the chain, so index2 is
        // filled before index.
        reqDI.putBytes(index, certs[0].getEncoded());
    }

    /**
     * Fixes the chain index at -14. It is used by the biometric and RSA paths.
     */
    public final void exportCertificate(String keyName, CryptoSession reqDI, int index, boolean doChain) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        exportCertificateChain(keyName, reqDI, index, -14, doChain);
    }

    /**
     * Decrypts data with the private key stored under KeystoreKeyManager.msgKeyAlias, passing it
     * to CryptoHelper.decryptHybrid.
     */
    public byte[] decryptWithStoredKey(byte[] data) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // Returns a null key if there's no keystore entry corresponding to the specified alias.
        final PrivateKey privateKey = (PrivateKey) keyStore.getKey(KeystoreKeyManager.msgKeyAlias, null);

        final CryptoHelper cryptoHelper = new CryptoHelper();
        return cryptoHelper.decryptHybrid(data, privateKey);
    }
}
