// Part of the member server stand-in (see MemberServer): push token registration per app id, kept in
// the member's "pushTokens". Registering needs the member's token; unregistering finds the
// registration by profile and app id alone, as the app sends it after logout has cleared its tokens.
package no.meldenia.members.server;

import com.google.gson.JsonElement;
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
        JsonObject request = call.json();
        JsonObject member = register ? call.member() : memberOfProfile(call, text(request, "profileId"));
        if (member == null || !text(member.getAsJsonObject("profile"), "id").equals(text(request, "profileId"))) {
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

    private static JsonObject memberOfProfile(Call call, String profileId) {
        for (JsonElement element : call.data.array("members")) {
            JsonObject member = element.getAsJsonObject();
            if (text(member.getAsJsonObject("profile"), "id").equals(profileId)) {
                return member;
            }
        }
        return null;
    }
}
