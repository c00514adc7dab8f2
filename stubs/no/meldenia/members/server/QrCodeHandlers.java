// Part of the member server stand-in (see MemberServer): the membership QR code that the main
// screen's QR page shows, for one of the caller's memberships and a device.
package no.meldenia.members.server;

import com.google.gson.JsonObject;

import static no.meldenia.members.server.MemberData.text;

final class QrCodeHandlers {

    private QrCodeHandlers() {
    }

    static void register() {
        MemberServer.api("POST", "membership/qrcode", QrCodeHandlers::qrCode);
    }

    /**
     * {membershipId, deviceId} → {qrData, hasWalletInfo}: the data names the membership, the device
     * and the minute it was made, and carries wallet information when mobile payment is active on the
     * device; a membership that is not the caller's gives UNKNOWN_MEMBERSHIP.
     */
    private static Object qrCode(Call call) throws Call.Failure {
        JsonObject request = call.json();
        String membershipId = text(request, "membershipId");
        String deviceId = text(request, "deviceId");
        JsonObject member = call.member();
        if (MemberData.membership(member, membershipId) == null) {
            throw new Call.ServiceError("UNKNOWN_MEMBERSHIP", "Not a membership of this member: " + membershipId);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("qrData", "MEMBER:" + membershipId + ":" + deviceId + ":" + System.currentTimeMillis() / 60000);
        JsonObject features = member.getAsJsonObject("profile").getAsJsonObject("features");
        JsonObject payment = features == null ? null : features.getAsJsonObject("paymentFeature");
        reply.addProperty("hasWalletInfo", payment != null && "ACTIVE_ON_DEVICE".equals(text(payment, "state")));
        return reply;
    }
}
