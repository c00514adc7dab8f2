/*
 * Verification backend used through callbacks: offline and requested verification of data signed
 * under a named key, building a signed payload, fetching a token for a session, and cancelling.
 * Each operation except createPayload and cancel reports through a success and an error Callback.
 */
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

public interface VerifyBackend {

    void verifyOffline(
        ErrorView dialog,
        String keyName,
        byte[] dataToSign,
        Runnable onShowSuccess,
        Callback callback,
        Callback errorCallback);

    /**
     * Takes a StatusView where verifyOffline takes an ErrorView; the other parameters match.
     */
    void requestVerify(
            StatusView dialog,
            String keyName,
            byte[] dataToSign,
            Runnable onShowSuccess,
            Callback callback,
            Callback errorCallback);

    /**
     * Builds the payload from the data to sign and the challenge; key store and crypto errors are
     * thrown to the caller.
     */
    CryptoSession createPayload(AuthSettings authParams, byte[] dataToSign, byte[] challenge) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException;

    void fetchToken(
        AuthenticationMode authMode,
        AuthSettings cryptoParams,
        VerificationResult result,
        String sessionId,
        CryptoSession payload,
        Callback onSuccess,
        Callback onError);

    void cancel();

}
