// Part of the member server stand-in (see MemberServer): the login scope (static host) and the
// identity host's password and refresh-token grants.
package no.meldenia.members.server;

import com.google.gson.JsonObject;

import java.util.Map;

final class AuthHandlers {

    private AuthHandlers() {
    }

    static void register() {
        MemberServer.raw("GET", "static/scope/meta.json", AuthHandlers::scope);
        MemberServer.raw("POST", "ids/connect/token", AuthHandlers::token);
    }

    private static Object scope(Call call) {
        JsonObject scope = new JsonObject();
        scope.add("scope", call.data.get("scope"));
        return scope;
    }

    /** OAuth token endpoint: 401 for an unknown client, 400 with error/error_description for a refused grant. */
    private static Object token(Call call) throws Call.Failure {
        if (!call.data.clientAuthorization().equals(call.header("Authorization"))) {
            throw new Call.Failure(401, MemberServer.error("invalid_client", "Unknown client"));
        }
        Map<String, String> form = call.form();
        String grantType = String.valueOf(form.get("grant_type"));
        if (grantType.equals("password")) {
            return passwordGrant(call, form);
        } else if (grantType.equals("refresh_token")) {
            JsonObject member = call.data.redeemRefreshToken(form.get("refresh_token"));
            if (member == null) {
                throw refused("invalid_grant", "Unknown or used refresh token");
            }
            return call.data.issueTokens(member);
        }
        throw refused("unsupported_grant_type", grantType);
    }

    private static Object passwordGrant(Call call, Map<String, String> form) throws Call.Failure {
        if (!call.data.get("scope").getAsString().equals(form.get("scope"))) {
            throw refused("invalid_scope", String.valueOf(form.get("scope")));
        }
        String username = form.get("username");
        JsonObject member = username == null ? null : call.data.member(username);
        if (member == null || !member.get("password").getAsString().equals(form.get("password"))) {
            throw refused("invalid_grant", "invalid_username_or_password");
        }
        if (member.has("locked") && member.get("locked").getAsBoolean()) {
            throw refused("invalid_grant", "account_locked");
        }
        return call.data.issueTokens(member);
    }

    private static Call.Failure refused(String error, String description) {
        return new Call.Failure(400, MemberServer.error(error, description));
    }
}
