// Part of the member server stand-in (see MemberServer): a reply that is a web page or a redirect
// instead of JSON, for the pages the app shows in a web view (identification, card wallet).
package no.meldenia.members.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

final class WebPage {

    /** A route whose handler answers with a page. */
    interface Handler extends MemberServer.Handler {
        WebPage page(Call call) throws Call.Failure;

        @Override
        default Object handle(Call call) throws Call.Failure {
            return page(call);
        }
    }

    private final int status;
    private final String location;
    private final String html;

    private WebPage(int status, String location, String html) {
        this.status = status;
        this.location = location;
        this.html = html;
    }

    static WebPage html(String title, String body) {
        return new WebPage(200, null, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }

    static WebPage redirect(String location) {
        return new WebPage(302, location, "");
    }

    void send(HttpExchange exchange) throws IOException {
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        if (location != null) {
            exchange.getResponseHeaders().set("Location", location);
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
