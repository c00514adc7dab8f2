// Part of the member server stand-in (see MemberServer): its data, loaded from members-server.json
// beside this file, and the tokens it has issued. Handlers change the data in place.
package no.meldenia.members.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class MemberData {

    private final JsonObject root;
    /** Access token to member login (the member's first membership number); null once expired. */
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();

    private MemberData(JsonObject root) {
        this.root = root;
    }

    static MemberData load() {
        try (Reader reader = new InputStreamReader(
                MemberData.class.getResourceAsStream("members-server.json"), StandardCharsets.UTF_8)) {
            return new MemberData(new Gson().fromJson(reader, JsonObject.class));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read members-server.json", e);
        }
    }

    /** A top-level part of the data, such as "stores" or "coupons". */
    public JsonElement get(String name) {
        return root.get(name);
    }

    public JsonArray array(String name) {
        return root.getAsJsonArray(name);
    }

    public JsonObject object(String name) {
        return root.getAsJsonObject(name);
    }

    String termsVersion() {
        return root.has("termsVersion") ? root.get("termsVersion").getAsString() : null;
    }

    /** The Authorization header that the identity host expects of the app's client. */
    String clientAuthorization() {
        JsonObject client = object("client");
        String pair = client.get("id").getAsString() + ":" + client.get("secret").getAsString();
        return "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8));
    }

    /** The member that logs in with this e-mail, phone number or membership number, or null. */
    public JsonObject member(String login) {
        for (JsonElement element : array("members")) {
            JsonObject member = element.getAsJsonObject();
            if (login.equalsIgnoreCase(text(member, "email")) || login.equals(text(member, "phone"))
                    || membership(member, login) != null) {
                return member;
            }
        }
        return null;
    }

    /** The member's membership with this number, or null. */
    static JsonObject membership(JsonObject member, String number) {
        for (JsonElement membership : memberships(member)) {
            if (number != null && number.equals(text(membership.getAsJsonObject(), "number"))) {
                return membership.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonArray memberships(JsonObject member) {
        return member.getAsJsonObject("profile").getAsJsonArray("memberships");
    }

    static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** A token grant for the member: {access_token, refresh_token, token_type, expires_in}. */
    JsonObject issueTokens(JsonObject member) {
        String login = text(memberships(member).get(0).getAsJsonObject(), "number");
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, login);
        refreshTokens.put(refresh, login);
        JsonObject grant = new JsonObject();
        grant.addProperty("access_token", access);
        grant.addProperty("refresh_token", refresh);
        grant.addProperty("token_type", "Bearer");
        grant.addProperty("expires_in", 3600);
        return grant;
    }

    /** Uses up a refresh token: the member it was issued to, or null when unknown. */
    JsonObject redeemRefreshToken(String refreshToken) {
        String login = refreshTokens.remove(refreshToken);
        return login == null ? null : member(login);
    }

    boolean knowsAccessToken(String token) {
        return accessTokens.containsKey(token);
    }

    /** The member of a live access token; null for an expired one. */
    JsonObject memberByAccessToken(String token) {
        String login = accessTokens.get(token);
        return login == null ? null : member(login);
    }

    /** Expires every access token issued so far; refresh tokens stay valid. */
    public void expireAccessTokens() {
        accessTokens.replaceAll((token, login) -> null);
    }
}
