package net;

import java.security.cert.X509Certificate;

/**
 * A reply of the identity service: its body and, over TLS, the server's certificate.
 */
public class ServerResponse {

    private final String body;
    private final X509Certificate certificate;

    public ServerResponse(String body, X509Certificate certificate) {
        this.body = body;
        this.certificate = certificate;
    }

    public String getBody() {
        return body;
    }

    public String getContent() {
        return body;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }
}
