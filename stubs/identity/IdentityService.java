/*
 * Stand-in for the identity service (the sign-in service the identity SDK registers with), which
 * can't be reached from here: a JDK HttpServer on localhost answering the SDK's two POST calls.
 * start() points the SDK's hosts at it through the system property that net.HttpClient reads.
 * Requests come encrypted to the service's key (fields 1 AES-GCM ciphertext, 2 IV, 3 the AES key
 * under RSA-OAEP with SHA-1, 4 the AAD), as CryptoHelper.encryptHybrid writes them. The stand-in
 * holds its own key pair (publicKey()), not the service's, so a request it can't open is answered
 * with 400.
 *  - .../authentications/aid: takes {"b64payload": registration record}, registers the identity
 *    with a new device id and data key, and answers with them (and the default policy) encrypted
 *    to the message key (tag 26) of the record, as the SDK decrypts it (CryptoHelper.decryptHybrid).
 *  - .../signatures/sdk/report: takes {"report": report}, keeps it and answers {"code":0}.
 */
package identity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import core.CryptoSession;
import net.HttpClient;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

public final class IdentityService {

    /** A registered identity: the record the SDK sent and what the service gave it. */
    public static final class Registration {
        public final CryptoSession record;
        public final byte[] deviceId;
        public final byte[] dataKey;

        Registration(CryptoSession record, byte[] deviceId, byte[] dataKey) {
            this.record = record;
            this.deviceId = deviceId;
            this.dataKey = dataKey;
        }
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final KeyPair serviceKey;
    private final List<Registration> registrations = Collections.synchronizedList(new ArrayList<>());
    private final List<CryptoSession> reports = Collections.synchronizedList(new ArrayList<>());

    private IdentityService() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        serviceKey = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    public static IdentityService start() throws Exception {
        IdentityService service = new IdentityService();
        service.server.start();
        System.setProperty(HttpClient.SERVICE_URL_PROPERTY, "http://127.0.0.1:" + service.server.getAddress().getPort());
        return service;
    }

    public void stop() {
        System.clearProperty(HttpClient.SERVICE_URL_PROPERTY);
        server.stop(0);
    }

    public List<Registration> registrations() {
        return new ArrayList<>(registrations);
    }

    public List<CryptoSession> reports() {
        return new ArrayList<>(reports);
    }

    /** The key the SDK would encrypt its requests to (X.509 encoded RSA key). */
    public PublicKey publicKey() {
        return serviceKey.getPublic();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "");
        } else if (path.endsWith("/authentications/aid")) {
            try {
                answer(exchange, 200, register(new JSONObject(body).getString("b64payload")));
            } catch (Exception e) {
                answer(exchange, 400, "");
            }
        } else if (path.endsWith("/signatures/sdk/report")) {
            try {
                reports.add(open(new JSONObject(body).getString("report")));
                answer(exchange, 200, "{\"code\":0}");
            } catch (Exception e) {
                answer(exchange, 400, "");
            }
        } else {
            answer(exchange, 404, "");
        }
    }

    private String register(String b64payload) throws Exception {
        CryptoSession record = open(b64payload);
        PublicKey messageKey = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(record.getBytes(26)));
        byte[] deviceId = new byte[16];
        random.nextBytes(deviceId);
        byte[] dataKey = new byte[32];
        random.nextBytes(dataKey);

        CryptoSession reply = new CryptoSession();
        reply.putBytes(-96, deviceId);
        reply.putBytes(-95, dataKey);
        reply.putInt(-88, 3);
        reply.putBytes(-87, ByteBuffer.allocate(8).putLong(72L * 60 * 60 * 1000).array());
        reply.putInt(-86, 0);
        registrations.add(new Registration(record, deviceId, dataKey));
        return Base64.getEncoder().encodeToString(encrypt(reply.toBytes(), messageKey));
    }

    /** Opens a request encrypted to the service's key. */
    private CryptoSession open(String b64) throws Exception {
        CryptoSession record = CryptoSession.parse(Base64.getDecoder().decode(b64));
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        rsa.init(Cipher.DECRYPT_MODE, serviceKey.getPrivate(),
                new OAEPParameterSpec("SHA-1", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT));
        byte[] key = rsa.doFinal(record.getBytes(3));
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, record.getBytes(2)));
        if (record.has(4)) {
            aes.updateAAD(record.getBytes(4));
        }
        return CryptoSession.parse(aes.doFinal(record.getBytes(1)));
    }

    /** Fields: 1 AES-GCM ciphertext, 2 IV, 3 the AES key under RSA-OAEP (SHA-1). */
    private byte[] encrypt(byte[] plain, PublicKey messageKey) throws Exception {
        byte[] key = new byte[32];
        random.nextBytes(key);
        byte[] iv = new byte[12];
        random.nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, messageKey,
                new OAEPParameterSpec("SHA-1", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT));
        CryptoSession record = new CryptoSession();
        record.putBytes(1, aes.doFinal(plain));
        record.putBytes(2, iv);
        record.putBytes(3, rsa.doFinal(key));
        return record.toBytes();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
