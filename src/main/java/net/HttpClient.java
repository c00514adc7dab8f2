package net;

import aera.auth.ErrorCode;
import aera.auth.SdkError;
import core.AttestationException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

/**
 * Synchronous JSON POSTs to the identity service. The system property "aera.service.url"
 * (scheme, host and port, e.g. http://127.0.0.1:8080) replaces the host of every request; without
 * it the SDK's own hosts are used.
 */
public class HttpClient {

    public static final String SERVICE_URL_PROPERTY = "aera.service.url";

    /**
     * @param token      sent as "Authorization: Bearer" when not null
     * @param identityId sent as "X-Identity-Id" when not null
     */
    public ServerResponse post(String url, String jsonBody, String token, String identityId) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) serviceUrl(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (identityId != null) {
                connection.setRequestProperty("X-Identity-Id", identityId);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new AttestationException(new SdkError(ErrorCode.NETWORK_HTTP_ERROR, "HTTP " + code));
            }
            X509Certificate certificate = null;
            if (connection instanceof HttpsURLConnection) {
                Certificate[] chain = ((HttpsURLConnection) connection).getServerCertificates();
                certificate = chain.length > 0 ? (X509Certificate) chain[0] : null;
            }
            return new ServerResponse(read(connection.getInputStream()), certificate);
        } catch (SSLException e) {
            throw new AttestationException(new SdkError(ErrorCode.NETWORK_SSL_ERROR, e.getMessage()), e);
        } catch (IOException e) {
            throw new AttestationException(new SdkError(ErrorCode.NETWORK_GENERAL_ERROR, e.getMessage()), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public ServerResponse send(String url, String jsonBody, String token, String identityId) {
        return post(url, jsonBody, token, identityId);
    }

    static URL serviceUrl(String url) throws IOException {
        URL given = new URL(url);
        String service = System.getProperty(SERVICE_URL_PROPERTY);
        if (service == null || service.isEmpty()) {
            return given;
        }
        String file = given.getFile();
        return new URL(service.replaceAll("/+$", "") + file);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
