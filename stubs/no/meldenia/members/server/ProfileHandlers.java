// Part of the member server stand-in (see MemberServer): the profile, member status, registration
// and consents.
package no.meldenia.members.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static no.meldenia.members.server.MemberData.text;

final class ProfileHandlers {

    private ProfileHandlers() {
    }

    static void register() {
        MemberServer.api("GET", "user/profile", call -> profileOf(call.member()));
        MemberServer.api("POST", "user/profile", ProfileHandlers::createProfile);
        MemberServer.api("GET", "user/getProfileByIdAndDateOfBirth", ProfileHandlers::memberStatus);
        MemberServer.api("PUT", "user/consent/", call -> setConsent(call, "ACCEPTED"));
        MemberServer.api("DELETE", "user/consent/", call -> setConsent(call, "REJECTED"));
    }

    private static JsonObject profileOf(JsonObject member) {
        JsonObject reply = new JsonObject();
        reply.add("profile", member.get("profile"));
        return reply;
    }

    /** MEMBER_REGISTERED for a membership that has an app profile, MEMBER_UNREGISTERED for one only in the register. */
    private static Object memberStatus(Call call) throws Call.ServiceError {
        String number = call.required("memberId");
        String dateOfBirth = call.required("dateOfBirth");
        JsonObject member = call.data.member(number);
        JsonObject found = member != null ? member : registerEntry(call.data, number);
        JsonObject status = new JsonObject();
        if (found == null || !dateOfBirth.equals(text(found, "dateOfBirth"))) {
            status.addProperty("registrationStatus", "MEMBER_NOT_FOUND");
        } else {
            status.addProperty("registrationStatus", member != null ? "MEMBER_REGISTERED" : "MEMBER_UNREGISTERED");
            status.add("phone", found.get("phone"));
            status.add("email", found.get("email"));
        }
        JsonObject reply = new JsonObject();
        reply.add("status", status);
        return reply;
    }

    /** Registration: a membership of the register, with its date of birth, becomes a member who can log in. */
    private static Object createProfile(Call call) throws Call.ServiceError {
        JsonObject form = call.json();
        String number = text(form, "membershipNumber");
        String password = text(form, "password");
        JsonObject entry = number == null ? null : registerEntry(call.data, number);
        if (password == null || password.isEmpty()) {
            throw new Call.ServiceError("INVALID_REQUEST", "A password is needed");
        } else if (call.data.member(number == null ? "" : number) != null) {
            throw new Call.ServiceError("ALREADY_REGISTERED", "The membership is already registered");
        } else if (entry == null || !text(entry, "dateOfBirth").equals(text(form, "dateOfBirth"))) {
            throw new Call.ServiceError("MEMBER_NOT_FOUND", "No membership with this number and date of birth");
        }
        JsonObject membership = new JsonObject();
        membership.addProperty("number", number);
        membership.add("name", entry.get("name"));
        membership.addProperty("scanNumber", number);
        JsonArray memberships = new JsonArray();
        memberships.add(membership);
        JsonObject profile = new JsonObject();
        profile.addProperty("id", "p-" + number);
        profile.add("firstName", entry.get("firstName"));
        profile.add("fullName", entry.get("name"));
        profile.add("memberships", memberships);
        profile.addProperty("marketingAnalysisConsent", "UNDECIDED");
        profile.add("features", new JsonObject());
        JsonObject member = new JsonObject();
        member.addProperty("password", password);
        member.add("dateOfBirth", entry.get("dateOfBirth"));
        member.add("phone", form.has("phonenumber") ? form.get("phonenumber") : entry.get("phone"));
        member.add("email", form.has("email") ? form.get("email") : entry.get("email"));
        member.add("profile", profile);
        call.data.array("members").add(member);
        return new JsonObject();
    }

    private static JsonObject registerEntry(MemberData data, String number) {
        for (JsonElement element : data.array("register")) {
            if (number.equals(text(element.getAsJsonObject(), "number"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** PUT accepts and DELETE withdraws the consent named by the path (its field in the profile). */
    private static Object setConsent(Call call, String consent) throws Call.Failure {
        JsonObject profile = call.member().getAsJsonObject("profile");
        JsonElement field = call.data.object("consentFields").get(call.rest);
        if (field == null) {
            throw new Call.ServiceError("UNKNOWN_PERMISSION", "Unknown permission " + call.rest);
        }
        profile.addProperty(field.getAsString(), consent);
        return new JsonObject();
    }
}
