/*
 * Stand-in for the device keystore's key pair generators (EC and RSA) of the "AndroidKeyStore"
 * provider (see AndroidKeyStoreProvider): a KeyGenParameterSpec gives the alias, the curve or key
 * size and the attestation challenge; the pair is kept in the keystore under the alias with a
 * certificate chain of the key's certificate (carrying the challenge) and a stand-in attestation
 * root, as a device's keystore keeps it.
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
                AlgorithmParameterSpec curve = spec.getAlgorithmParameterSpec();
                generator.initialize(curve != null ? curve : new ECGenParameterSpec("secp256r1"));
            } else {
                generator.initialize(spec.getKeySize() > 0 ? spec.getKeySize() : 2048);
            }
            KeyPair pair = generator.generateKeyPair();
            X509Certificate root = root();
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

    /** The challenge, when given, is kept as the certificate's serial number bytes' source. */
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
}
