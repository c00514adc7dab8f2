// Part of the member server stand-in (see MemberServer): push token registration per app id, kept in
// the member's "pushTokens".
package no.meldenia.members.server;

import com.google.gson.JsonObject;

import static no.meldenia.members.server.MemberData.text;

final class PushHandlers {

    private PushHandlers() {
    }

    static void register() {
        MemberServer.api("POST", "push/register", call -> update(call, true));
        MemberServer.api("POST", "push/unregister", call -> update(call, false));
    }

    private static Object update(Call call, boolean register) throws Call.Failure {
        JsonObject member = call.member();
        JsonObject request = call.json();
        if (!text(member.getAsJsonObject("profile"), "id").equals(text(request, "profileId"))) {
            throw new Call.ServiceError("UNKNOWN_PROFILE", "Not the profile of this member");
        }
        if (!member.has("pushTokens")) {
            member.add("pushTokens", new JsonObject());
        }
        if (register) {
            member.getAsJsonObject("pushTokens").add(text(request, "appId"), request.get("pushToken"));
        } else {
            member.getAsJsonObject("pushTokens").remove(text(request, "appId"));
        }
        return new JsonObject();
    }
}
