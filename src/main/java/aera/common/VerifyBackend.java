package aera.common;

import core.AuthSettings;
import core.CryptoSession;

import aera.auth.AuthenticationMode;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

/**
 * Operations for offline and online device verification; callbacks report results and errors
 * asynchronously.
 */
public interface VerifyBackend {

    void verifyOffline(
        ErrorView statusInfo,
        String dvSessionId,
        byte[] dvKey,
        Runnable retryCallback,
        Callback callback,
        Callback errorCallback);

    void requestVerify(
            StatusView statusInfo,
            String sessionIdentifier,
            byte[] dvKey,
            Runnable retryCallback,
            Callback callback,
            Callback errorCallback);

    /**
     * Builds the payload from the key and token; key store and crypto errors are thrown to the
     * caller.
     */
    CryptoSession createPayload(AuthSettings config, byte[] dvKey, byte[] dvToken) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException;

    void fetchToken(
        AuthenticationMode tokenProvider,
        AuthSettings config,
        VerificationResult result,
        String dvSessionId,
        CryptoSession payload,
        Callback onSuccess,
        Callback onError);

    void cancel();

}
