// Part of the member server stand-in (see MemberServer): coupons per membership and their
// activation ("coupons" in the data: membership number -> coupons).
package no.meldenia.members.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static no.meldenia.members.server.MemberData.text;

final class CouponHandlers {

    private CouponHandlers() {
    }

    static void register() {
        MemberServer.api("GET", "coupon/all", CouponHandlers::all);
        MemberServer.api("POST", "coupon/activate", CouponHandlers::activate);
    }

    private static Object all(Call call) throws Call.Failure {
        JsonArray membershipCoupons = new JsonArray();
        for (JsonElement membership : MemberData.memberships(call.member())) {
            String number = text(membership.getAsJsonObject(), "number");
            JsonObject entry = new JsonObject();
            entry.addProperty("membershipId", number);
            entry.add("coupons", couponsOf(call.data, number));
            membershipCoupons.add(entry);
        }
        JsonObject reply = new JsonObject();
        reply.add("membershipCoupons", membershipCoupons);
        return reply;
    }

    private static Object activate(Call call) throws Call.Failure {
        JsonObject request = call.json();
        String number = text(request, "membershipId");
        if (MemberData.membership(call.member(), number) == null) {
            throw new Call.ServiceError("UNKNOWN_MEMBERSHIP", "Not a membership of this member");
        }
        JsonObject coupon = null;
        for (JsonElement element : couponsOf(call.data, number)) {
            if (element.getAsJsonObject().get("offerId").getAsString().equals(text(request, "offerId"))) {
                coupon = element.getAsJsonObject();
            }
        }
        long now = System.currentTimeMillis();
        if (coupon == null) {
            throw new Call.ServiceError("UNKNOWN_COUPON", "No such coupon");
        } else if (coupon.has("activationDate")) {
            throw new Call.ServiceError("ALREADY_ACTIVATED", "The coupon is already activated");
        } else if (coupon.has("endTime") && coupon.get("endTime").getAsLong() < now) {
            throw new Call.ServiceError("COUPON_EXPIRED", "The coupon has expired");
        }
        coupon.addProperty("activationDate", now);
        return new JsonObject();
    }

    private static JsonArray couponsOf(MemberData data, String number) {
        JsonObject coupons = data.object("coupons");
        if (!coupons.has(number)) {
            coupons.add(number, new JsonArray());
        }
        return coupons.getAsJsonArray(number);
    }
}
