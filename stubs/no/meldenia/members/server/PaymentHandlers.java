// Part of the member server stand-in (see MemberServer): mobile payment. The identification
// service (BankID) stands in as a plain page on this server that ends at the app's return URL; the
// member's PIN is checked and kept in the member's "payment"; the payment approval inquiries of the
// tills and the identification and wallet sessions are kept in the data's "payment".
package no.meldenia.members.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

import static no.meldenia.members.server.MemberData.memberships;
import static no.meldenia.members.server.MemberData.text;

final class PaymentHandlers {

    /** Wrong PINs in a row that lock the member's mobile payment until the PIN is reset. */
    private static final int MAX_PIN_ATTEMPTS = 3;
    private static final String RETURN_URL = "coop://payment/auth/";

    private PaymentHandlers() {
    }

    static void register() {
        MemberServer.api("POST", "payment/bankid/url", PaymentHandlers::identificationUrl);
        MemberServer.raw("GET", "bankid/identify", (WebPage.Handler) PaymentHandlers::identificationPage);
        MemberServer.raw("GET", "bankid/identified", (WebPage.Handler) PaymentHandlers::identified);
        MemberServer.api("POST", "payment/bankid/authenticate", PaymentHandlers::authenticate);
        MemberServer.api("POST", "payment/device/activate", PaymentHandlers::activateOnDevice);
        MemberServer.api("GET", "payment/wallet", PaymentHandlers::walletUrl);
        MemberServer.raw("GET", "wallet", (WebPage.Handler) PaymentHandlers::walletPage);
        MemberServer.api("POST", "payment/pin/create", call -> setPin(call, false));
        MemberServer.api("POST", "payment/pin/reset", call -> setPin(call, true));
        MemberServer.api("POST", "payment/pin/update", PaymentHandlers::updatePin);
        MemberServer.api("POST", "payment/pin/verify", call -> checkPin(call.member(), text(call.json(), "pin")));
        MemberServer.api("POST", "payment/qrcode", PaymentHandlers::qrCode);
        MemberServer.api("POST", "payment/inquiry/answer", PaymentHandlers::answerInquiry);
        MemberServer.api("GET", "payment/inquiry/status/", PaymentHandlers::inquiryStatus);
    }

    private static JsonObject payment(Call call, String part) {
        return call.data.object("payment").getAsJsonObject(part);
    }

    private static String login(JsonObject member) {
        return text(memberships(member).get(0).getAsJsonObject(), "number");
    }

    private static String baseUrl(Call call) {
        return "http://" + call.header("Host") + "/";
    }

    /** The member's mobile payment feature; a member without it gets NO_MOBILE_PAYMENT. */
    private static JsonObject mobilePayment(JsonObject member) throws Call.ServiceError {
        JsonObject feature = member.getAsJsonObject("profile").getAsJsonObject("features").getAsJsonObject("mobilePayment");
        if (feature == null) {
            throw new Call.ServiceError("NO_MOBILE_PAYMENT", "Mobile payment is not offered to this member");
        }
        return feature;
    }

    private static JsonObject reply(String name, String value) {
        JsonObject reply = new JsonObject();
        reply.addProperty(name, value);
        return reply;
    }

    /** A refusal that the app reads from errorCode of a successful reply. */
    private static JsonObject refusal(String errorCode, String message) {
        JsonObject reply = reply("errorCode", errorCode);
        reply.addProperty("errorMessage", message);
        return reply;
    }

    // The identification service

    private static Object identificationUrl(Call call) throws Call.Failure {
        JsonObject member = call.member();
        mobilePayment(member);
        String session = UUID.randomUUID().toString();
        JsonObject identification = new JsonObject();
        identification.addProperty("login", login(member));
        identification.add("purpose", call.json().get("purpose"));
        payment(call, "identifications").add(session, identification);
        return reply("url", baseUrl(call) + "bankid/identify?session=" + session);
    }

    private static WebPage identificationPage(Call call) {
        String session = call.query("session");
        if (session == null || !payment(call, "identifications").has(session)) {
            return WebPage.html("BankID", "<p>Ukjent eller utløpt økt.</p>");
        }
        return WebPage.html("BankID", "<form action=\"/bankid/identified\" method=\"get\">"
                + "<input type=\"hidden\" name=\"session\" value=\"" + session + "\">"
                + "<label>Fødselsnummer <input name=\"nationalId\" inputmode=\"numeric\"></label>"
                + "<button type=\"submit\">Identifiser</button></form>"
                + "<p><a href=\"/bankid/identified?session=" + session + "&amp;cancel=true\">Avbryt</a></p>");
    }

    /** Ends the identification at the app's return URL: auth/return with the context, or auth/fail. */
    private static WebPage identified(Call call) {
        JsonElement identification = payment(call, "identifications").remove(String.valueOf(call.query("session")));
        String nationalId = call.query("nationalId");
        // The form accepts any eleven digits as the national id and asks for no proof of who the
        // person is, whereas BankID itself authenticates the person before it sends them back to
        // the app.
        if (identification == null || call.query("cancel") != null || nationalId == null || !nationalId.matches("\\d{11}")) {
            return WebPage.redirect(RETURN_URL + "fail");
        }
        String context = UUID.randomUUID().toString();
        JsonObject authContext = identification.getAsJsonObject();
        authContext.addProperty("nationalId", nationalId);
        authContext.addProperty("identified", false);
        payment(call, "authContexts").add(context, authContext);
        return WebPage.redirect(RETURN_URL + "return?ctx=" + context);
    }

    /** The app sends the return URL's query; the person identified must own the membership. */
    private static Object authenticate(Call call) throws Call.Failure {
        JsonObject member = call.member();
        String query = text(call.json(), "authContext");
        String context = query == null ? "" : query.replaceFirst("^ctx=", "");
        JsonObject authContext = payment(call, "authContexts").getAsJsonObject(context);
        if (authContext == null || !login(member).equals(text(authContext, "login"))) {
            throw new Call.ServiceError("INVALID_AUTH_CONTEXT", "Unknown identification");
        }
        JsonObject reply = reply("authContext", context);
        if (!text(authContext, "nationalId").equals(text(member, "nationalId"))) {
            payment(call, "authContexts").remove(context);
            reply.addProperty("errorCode", "NOT_MEMBERSHIP_OWNER");
            return reply;
        }
        authContext.addProperty("identified", true);
        return reply;
    }

    /** An identified context of this member, used up by the call. */
    private static void useAuthContext(Call call, JsonObject member, String context) throws Call.ServiceError {
        JsonObject authContext = context == null ? null : payment(call, "authContexts").getAsJsonObject(context);
        if (authContext == null || !authContext.get("identified").getAsBoolean() || !login(member).equals(text(authContext, "login"))) {
            throw new Call.ServiceError("INVALID_AUTH_CONTEXT", "The identification is missing or used up");
        }
        payment(call, "authContexts").remove(context);
    }

    private static Object activateOnDevice(Call call) throws Call.Failure {
        JsonObject member = call.member();
        useAuthContext(call, member, text(call.json(), "authContext"));
        if (!"ENROLLED".equals(text(mobilePayment(member), "state"))) {
            throw new Call.ServiceError("NOT_ENROLLED", "Mobile payment is not enrolled");
        }
        mobilePayment(member).addProperty("state", "ACTIVE_ON_DEVICE");
        return new JsonObject();
    }

    // The card wallet

    private static Object walletUrl(Call call) throws Call.Failure {
        JsonObject member = call.member();
        if (!"ACTIVE_ON_DEVICE".equals(text(mobilePayment(member), "state"))) {
            throw new Call.ServiceError("NOT_ACTIVE", "Mobile payment is not active");
        }
        String session = UUID.randomUUID().toString();
        payment(call, "walletSessions").addProperty(session, login(member));
        return reply("url", baseUrl(call) + "wallet?session=" + session);
    }

    private static WebPage walletPage(Call call) {
        JsonElement login = payment(call, "walletSessions").get(String.valueOf(call.query("session")));
        JsonObject member = login == null ? null : call.data.member(login.getAsString());
        if (member == null) {
            return WebPage.html("Lommebok", "<p>Ukjent eller utløpt økt.</p>");
        }
        StringBuilder cards = new StringBuilder("<ul>");
        JsonObject payment = member.getAsJsonObject("payment");
        if (payment != null && payment.has("cards")) {
            for (JsonElement card : payment.getAsJsonArray("cards")) {
                cards.append("<li>").append(card.getAsString()).append("</li>");
            }
        }
        return WebPage.html("Lommebok", "<p>" + text(member.getAsJsonObject("profile"), "fullName") + "</p>"
                + cards + "</ul><p><a href=\"/wallet?session=" + call.query("session") + "&amp;add=card\">Legg til kort</a></p>");
    }

    // The PIN

    private static Object setPin(Call call, boolean reset) throws Call.Failure {
        JsonObject member = call.member();
        JsonObject request = call.json();
        String pin = text(request, "pin");
        if (pin == null || !pin.matches("\\d{4}")) {
            return refusal("INVALID_PIN", "The PIN must be four digits");
        }
        if (reset != "ACTIVE_ON_DEVICE".equals(text(mobilePayment(member), "state"))) {
            throw new Call.ServiceError(reset ? "NOT_ACTIVE" : "ALREADY_ACTIVE", reset ? "There is no PIN to reset" : "Mobile payment is active");
        }
        useAuthContext(call, member, text(request, "authContext"));
        storePin(member, pin);
        mobilePayment(member).addProperty("state", "ACTIVE_ON_DEVICE");
        return new JsonObject();
    }

    private static void storePin(JsonObject member, String pin) {
        if (!member.has("payment")) {
            member.add("payment", new JsonObject());
        }
        member.getAsJsonObject("payment").addProperty("pin", pin);
        member.getAsJsonObject("payment").addProperty("failedAttempts", 0);
    }

    private static Object updatePin(Call call) throws Call.Failure {
        JsonObject member = call.member();
        JsonObject request = call.json();
        JsonObject refused = checkPin(member, text(request, "oldPin"));
        String pin = text(request, "updatedPin");
        if (refused.has("errorCode")) {
            return refused;
        } else if (pin == null || !pin.matches("\\d{4}")) {
            return refusal("INVALID_PIN", "The PIN must be four digits");
        }
        storePin(member, pin);
        return new JsonObject();
    }

    /** An empty reply for the right PIN; a refusal for a wrong one, the last allowed or a locked PIN. */
    private static JsonObject checkPin(JsonObject member, String pin) throws Call.ServiceError {
        JsonObject payment = member.getAsJsonObject("payment");
        if (payment == null || !payment.has("pin")) {
            throw new Call.ServiceError("NOT_ACTIVE", "The member has no PIN");
        }
        int failed = payment.get("failedAttempts").getAsInt();
        if (failed >= MAX_PIN_ATTEMPTS) {
            return refusal("USER_LOCKED_OUT", "Mobile payment is locked");
        } else if (text(payment, "pin").equals(pin)) {
            payment.addProperty("failedAttempts", 0);
            return new JsonObject();
        }
        payment.addProperty("failedAttempts", failed + 1);
        return failed + 1 >= MAX_PIN_ATTEMPTS ? refusal("TOO_MANY_ATTEMPTS", "Too many wrong PINs")
                : refusal("WRONG_PIN", "Wrong PIN");
    }

    // The QR code that a till reads

    /** A new code for each call, kept per membership in the data's payment.qrCodes for the till. */
    private static Object qrCode(Call call) throws Call.Failure {
        JsonObject member = call.member();
        JsonObject request = call.json();
        String membershipId = text(request, "membershipId");
        if (MemberData.membership(member, membershipId) == null) {
            throw new Call.ServiceError("UNKNOWN_MEMBERSHIP", "Not a membership of this member");
        } else if (!"ACTIVE_ON_DEVICE".equals(text(mobilePayment(member), "state"))) {
            throw new Call.ServiceError("NOT_ACTIVE", "Mobile payment is not active");
        }
        if (!call.data.object("payment").has("qrCodes")) {
            call.data.object("payment").add("qrCodes", new JsonObject());
        }
        String code = "COOPPAY:" + membershipId + ":" + UUID.randomUUID();
        call.data.object("payment").getAsJsonObject("qrCodes").addProperty(membershipId, code);
        JsonObject payment = member.getAsJsonObject("payment");
        JsonObject reply = reply("qrData", code);
        reply.addProperty("hasWalletInfo", payment != null && payment.has("cards") && payment.getAsJsonArray("cards").size() > 0);
        return reply;
    }

    // The payment approval inquiries

    private static JsonObject inquiry(Call call, JsonObject member, String id) throws Call.ServiceError {
        for (JsonElement element : call.data.object("payment").getAsJsonArray("inquiries")) {
            JsonObject inquiry = element.getAsJsonObject();
            if (inquiry.get("id").getAsString().equals(id)
                    && MemberData.membership(member, text(inquiry, "membershipId")) != null) {
                return inquiry;
            }
        }
        throw new Call.ServiceError("UNKNOWN_INQUIRY", "No such payment inquiry for this member");
    }

    /** REJECTED closes the inquiry; ACCEPTED with the right PIN hands the payment to the till. */
    private static Object answerInquiry(Call call) throws Call.Failure {
        JsonObject member = call.member();
        JsonObject request = call.json();
        JsonObject inquiry = inquiry(call, member, text(request, "inquiryId"));
        if (!"WAITING_FOR_USER".equals(text(inquiry, "status"))) {
            throw new Call.ServiceError("INQUIRY_CLOSED", "The payment inquiry is answered");
        }
        if ("REJECTED".equals(text(request, "status"))) {
            inquiry.addProperty("status", "REJECTED_BY_USER");
        } else {
            JsonObject refused = checkPin(member, text(request, "pin"));
            if (refused.has("errorCode")) {
                return refused;
            }
            inquiry.addProperty("status", "PAYMENT_PENDING");
        }
        return reply("status", text(inquiry, "status"));
    }

    /** The till completes an accepted payment when the app next asks; the receipt comes with it. */
    private static Object inquiryStatus(Call call) throws Call.Failure {
        JsonObject inquiry = inquiry(call, call.member(), call.rest);
        if ("PAYMENT_PENDING".equals(text(inquiry, "status"))) {
            inquiry.addProperty("status", "PAYMENT_SUCCESSFUL");
        }
        JsonObject reply = reply("status", text(inquiry, "status"));
        if ("PAYMENT_SUCCESSFUL".equals(text(inquiry, "status"))) {
            reply.add("summary", inquiry.get("summary"));
        }
        return reply;
    }
}
