/*
 * Stand-in for the device keystore's key pair generators (EC and RSA) of the "AndroidKeyStore"
 * provider (see AndroidKeyStoreProvider): a KeyGenParameterSpec gives the alias, the curve or key
 * size and the attestation challenge; the pair is kept in the keystore under the alias with a
 * certificate chain of the key's certificate (carrying the challenge) and a stand-in attestation
 * root, as a device's keystore keeps it. Its key factory describes a keystore key (KeyInfo) as a
 * key inside secure hardware, as a phone's keystore does.
 */
package keystore;

import android.security.keystore.KeyGenParameterSpec;

import com.android.internal.org.bouncycastle.x509.X509V3CertificateGenerator;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

public abstract class AndroidKeyPairGenerator extends KeyPairGeneratorSpi {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static KeyPair rootKey;
    private static X509Certificate rootCertificate;

    private final String algorithm;
    private KeyGenParameterSpec spec;

    AndroidKeyPairGenerator(String algorithm) {
        this.algorithm = algorithm;
    }

    public static final class Ec extends AndroidKeyPairGenerator {
        public Ec() {
            super("EC");
        }
    }

    public static final class Rsa extends AndroidKeyPairGenerator {
        public Rsa() {
            super("RSA");
        }
    }

    @Override
    public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
        // The platform generator also accepts the older KeyPairGeneratorSpec; this stub refuses
        // it.
        if (!(params instanceof KeyGenParameterSpec)) {
            throw new InvalidAlgorithmParameterException("Only KeyGenParameterSpec is supported");
        }
        spec = (KeyGenParameterSpec) params;
    }

    @Override
    public void initialize(int keysize, SecureRandom random) {
        throw new IllegalStateException("Call initialize with a KeyGenParameterSpec");
    }

    @Override
    public KeyPair generateKeyPair() {
        if (spec == null) throw new IllegalStateException("Not initialized");
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
            if ("EC".equals(algorithm)) {
                // The keystore names NIST curves "P-256" and so on; the JDK calls them "secp256r1".
                AlgorithmParameterSpec curve = spec.getAlgorithmParameterSpec();
                String name = curve instanceof ECGenParameterSpec ? ((ECGenParameterSpec) curve).getName() : "P-256";
                generator.initialize(new ECGenParameterSpec(name.startsWith("P-") ? "secp" + name.substring(2) + "r1" : name));
            } else {
                generator.initialize(spec.getKeySize() > 0 ? spec.getKeySize() : 2048);
            }
            // A plain JDK key pair: its private key gives its encoding, where a keystore private
            // key returns null from getEncoded.
            KeyPair pair = generator.generateKeyPair();
            X509Certificate root = root();
            // On a device a key without a challenge gets a single self-signed certificate, and a
            // challenge goes into the attestation extension of a chain from the device's
            // attestation keys; this stub always builds a two-certificate chain and puts the
            // challenge in the serial number.
            X509Certificate leaf = certificate(pair.getPublic(), rootKey, "CN=" + spec.getKeystoreAlias(), spec.getAttestationChallenge());
            AndroidKeyStoreProvider.ENTRIES.put(spec.getKeystoreAlias(),
                    new KeyStore.PrivateKeyEntry(pair.getPrivate(), new Certificate[]{leaf, root}));
            return pair;
        } catch (Exception e) {
            throw new IllegalStateException("Key pair generation failed", e);
        }
    }

    private static synchronized X509Certificate root() throws Exception {
        if (rootCertificate == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            rootKey = generator.generateKeyPair();
            rootCertificate = certificate(rootKey.getPublic(), rootKey, "CN=Attestation root stand-in", null);
        }
        return rootCertificate;
    }

    /** The attestation challenge, when given, becomes the certificate's serial number. */
    private static X509Certificate certificate(java.security.PublicKey key, KeyPair issuer, String subject,
                                               byte[] challenge) throws Exception {
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        long now = System.currentTimeMillis();
        generator.setSerialNumber(challenge != null && challenge.length > 0
                ? new BigInteger(1, challenge) : BigInteger.valueOf(now));
        generator.setSubjectDN(new X500Principal(subject));
        generator.setIssuerDN(new X500Principal(issuer.getPublic() == key ? subject : "CN=Attestation root stand-in"));
        generator.setNotBefore(new Date(now - DAY));
        generator.setNotAfter(new Date(now + 365 * DAY));
        generator.setPublicKey(key);
        generator.setSignatureAlgorithm("SHA256withECDSA");
        return generator.generate(issuer.getPrivate());
    }

    /** KeyFactory of the keystore: a key's KeyInfo (alias, key size; inside secure hardware). */
    public static final class KeyInfoFactory extends java.security.KeyFactorySpi {
        @Override
        protected java.security.PublicKey engineGeneratePublic(java.security.spec.KeySpec keySpec) throws java.security.spec.InvalidKeySpecException {
            throw new java.security.spec.InvalidKeySpecException("Keys are made inside the keystore");
        }

        @Override
        protected java.security.PrivateKey engineGeneratePrivate(java.security.spec.KeySpec keySpec) throws java.security.spec.InvalidKeySpecException {
            throw new java.security.spec.InvalidKeySpecException("Keys are made inside the keystore");
        }

        @Override
        protected <T extends java.security.spec.KeySpec> T engineGetKeySpec(java.security.Key key, Class<T> keySpec) throws java.security.spec.InvalidKeySpecException {
            if (!android.security.keystore.KeyInfo.class.equals(keySpec)) {
                throw new java.security.spec.InvalidKeySpecException("Only KeyInfo is supported");
            }
            String alias = null;
            for (java.util.Map.Entry<String, KeyStore.Entry> entry : AndroidKeyStoreProvider.ENTRIES.entrySet()) {
                if (entry.getValue() instanceof KeyStore.PrivateKeyEntry
                        && ((KeyStore.PrivateKeyEntry) entry.getValue()).getPrivateKey().equals(key)) {
                    alias = entry.getKey();
                }
            }
            int bits = key instanceof java.security.interfaces.ECKey
                    ? ((java.security.interfaces.ECKey) key).getParams().getCurve().getField().getFieldSize()
                    : ((java.security.interfaces.RSAKey) key).getModulus().bitLength();
            // Origin and purposes go in as 0, the dates as null and the algorithm lists as empty,
            // whatever the spec asked, where the platform's KeyInfo reports the key's own values.
            try {
                // KeyInfo's constructor is not public: the longest one, with the alias, the hardware
                // flag, the size and defaults (false, 0, none) for the rest.
                java.lang.reflect.Constructor<?> longest = null;
                for (java.lang.reflect.Constructor<?> c : android.security.keystore.KeyInfo.class.getDeclaredConstructors()) {
                    if (longest == null || c.getParameterCount() > longest.getParameterCount()) longest = c;
                }
                Class<?>[] types = longest.getParameterTypes();
                Object[] args = new Object[types.length];
                boolean sizeSet = false;
                for (int i = 0; i < types.length; i++) {
                    if (types[i] == String.class) args[i] = alias;
                    else if (types[i] == boolean.class) args[i] = i == 1;
                    else if (types[i] == int.class) {
                        // the key size follows the alias, the hardware flag and the origin
                        args[i] = (!sizeSet && i == 3) ? bits : 0;
                        sizeSet |= i == 3;
                    } else if (types[i] == String[].class) args[i] = new String[0];
                    else args[i] = null;
                }
                longest.setAccessible(true);
                return keySpec.cast(longest.newInstance(args));
            } catch (ReflectiveOperationException e) {
                throw new java.security.spec.InvalidKeySpecException(e);
            }
        }

        @Override
        protected java.security.Key engineTranslateKey(java.security.Key key) {
            // The platform factory throws InvalidKeyException for a key not held in the keystore;
            // this stub returns any key unchanged.
            return key;
        }
    }
}
