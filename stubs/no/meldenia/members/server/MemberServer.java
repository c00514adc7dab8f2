// Stand-in for the member server (the app's JSON API host, its identity server and the static scope
// host): one local HTTP server on a free port that serves all three from MemberData.
package no.meldenia.members.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Start with {@link #start()}: it loads a fresh copy of members-server.json, listens on a free
 * localhost port and sets the system property {@link #HOST_PROPERTY} that the app reads for its
 * hosts. Each area registers its handlers in {@link #ROUTES} (see the *Handlers classes).
 */
public final class MemberServer {

    /** Read by CoopConnectionConfig, TokenFetcher and LoginScopeFetcher in place of their hosts. */
    public static final String HOST_PROPERTY = "members.server";

    /** Answers a call with the object to send as JSON, or throws Call.Failure. */
    interface Handler {
        Object handle(Call call) throws Call.Failure;
    }

    private static final class Route {
        final boolean api;
        final Handler handler;

        Route(boolean api, Handler handler) {
            this.api = api;
            this.handler = handler;
        }
    }

    /** "METHOD path"; a path ending in "/" takes any rest (Call.rest()). */
    private static final Map<String, Route> ROUTES = new LinkedHashMap<>();
    private static final Gson GSON = new Gson();

    static {
        AuthHandlers.register();
        ProfileHandlers.register();
        CouponHandlers.register();
        StoreHandlers.register();
        OfferHandlers.register();
        BenefitHandlers.register();
        PushHandlers.register();
        PaymentHandlers.register();
    }

    private static HttpServer server;
    private static MemberData data;
    private static String upgradeUrl;
    private static String termsVersion;

    private MemberServer() {
    }

    /** An endpoint of the app's API: replies carry resultCode and the upgrade and terms headers. */
    static void api(String method, String path, Handler handler) {
        ROUTES.put(method + " " + path, new Route(true, handler));
    }

    /** An endpoint of the identity or static host: replies as the handler gives them. */
    static void raw(String method, String path, Handler handler) {
        ROUTES.put(method + " " + path, new Route(false, handler));
    }

    /** Starts the server with fresh data and points the app at it; returns the base URL. */
    public static synchronized String start() throws IOException {
        stop();
        data = MemberData.load();
        upgradeUrl = null;
        termsVersion = data.termsVersion();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", MemberServer::serve);
        server.start();
        String baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(HOST_PROPERTY, baseUrl);
        return baseUrl;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            System.clearProperty(HOST_PROPERTY);
        }
    }

    public static MemberData data() {
        return data;
    }

    /** Makes every API reply demand a client upgrade (X-Client-Upgrade: force); null ends it. */
    public static void requireUpgrade(String url) {
        upgradeUrl = url;
    }

    /** Sets the X-Terms-Version header of API replies (null sends none). */
    public static void setTermsVersion(String version) {
        termsVersion = version;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(exchange, data);
            Route route = find(call);
            if (route == null) {
                send(exchange, 404, error("not_found", call.method + " " + call.path));
            } else if (route.api && upgradeUrl != null) {
                exchange.getResponseHeaders().set("X-Client-Upgrade", "force");
                exchange.getResponseHeaders().set("X-Upgrade-URL", upgradeUrl);
                send(exchange, 426, error("upgrade_required", upgradeUrl));
            } else if (route.handler instanceof WebPage.Handler) {
                ((WebPage.Handler) route.handler).page(call).send(exchange);
            } else {
                if (route.api && termsVersion != null) {
                    exchange.getResponseHeaders().set("X-Terms-Version", termsVersion);
                }
                send(exchange, 200, reply(route, call));
            }
        } catch (Call.Failure failure) {
            send(exchange, failure.status, failure.body);
        } catch (RuntimeException e) {
            send(exchange, 500, error("server_error", String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private static Route find(Call call) {
        String key = call.method + " " + call.path;
        if (ROUTES.containsKey(key)) {
            return ROUTES.get(key);
        }
        for (Map.Entry<String, Route> entry : ROUTES.entrySet()) {
            if (entry.getKey().endsWith("/") && key.startsWith(entry.getKey())) {
                call.rest = key.substring(entry.getKey().length());
                return entry.getValue();
            }
        }
        return null;
    }

    /** Service errors come as 200 with their resultCode; an API reply gets resultCode SUCCESS. */
    private static JsonElement reply(Route route, Call call) throws Call.Failure {
        JsonElement body;
        try {
            body = GSON.toJsonTree(route.handler.handle(call));
        } catch (Call.ServiceError e) {
            JsonObject failed = new JsonObject();
            failed.addProperty("resultCode", e.resultCode);
            failed.addProperty("errorCode", e.errorCode);
            failed.addProperty("errorMessage", e.getMessage());
            return failed;
        }
        if (route.api && body.isJsonObject() && !body.getAsJsonObject().has("resultCode")) {
            body.getAsJsonObject().addProperty("resultCode", "SUCCESS");
        }
        return body;
    }

    static JsonObject error(String error, String description) {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        body.addProperty("error_description", description);
        return body;
    }

    private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
