// Part of the member server stand-in (see MemberServer): personal offers per chain ("offers" in the
// data: defaultChain, emptyOffersText, chains: chain id -> offers, and specialCases: membership
// number -> NOT_ANALYZED or CONTROL_GROUP).
package no.meldenia.members.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

import static no.meldenia.members.server.MemberData.text;

final class OfferHandlers {

    private OfferHandlers() {
    }

    static void register() {
        MemberServer.api("GET", "user/myoffers", OfferHandlers::myOffers);
    }

    /**
     * The chain's offers that have not expired, for a member who consented to marketing analysis;
     * a special case comes without offers, and a missing consent without the empty-list text.
     */
    private static Object myOffers(Call call) throws Call.Failure {
        JsonObject member = call.member();
        if (MemberData.membership(member, call.required("membershipNumber")) == null) {
            throw new Call.ServiceError("UNKNOWN_MEMBERSHIP", "Not a membership of this member");
        }
        JsonObject offers = call.data.object("offers");
        String chainId = call.query("chainId") != null ? call.query("chainId") : text(offers, "defaultChain");
        JsonArray chainOffers = offers.getAsJsonObject("chains").getAsJsonArray(chainId);
        if (chainOffers == null) {
            throw new Call.ServiceError("UNKNOWN_CHAIN", "Unknown chain " + chainId);
        }
        JsonArray myOffers = new JsonArray();
        JsonObject reply = new JsonObject();
        JsonObject specialCases = offers.getAsJsonObject("specialCases");
        String specialCase = specialCases != null ? text(specialCases, call.required("membershipNumber")) : null;
        if (!"ACCEPTED".equals(text(member.getAsJsonObject("profile"), "marketingAnalysisConsent"))) {
            reply.addProperty("specialCase", "NOT_CONSENTED");
        } else if (specialCase != null) {
            // NOT_ANALYZED or CONTROL_GROUP: the membership gets no personal offers.
            reply.addProperty("specialCase", specialCase);
        } else {
            String today = LocalDate.now().toString();
            for (JsonElement element : chainOffers) {
                JsonObject offer = element.getAsJsonObject().deepCopy();
                String expires = text(offer, "expirationDate");
                if (expires == null || expires.compareTo(today) >= 0) {
                    offer.addProperty("expiryWarning", today.equals(expires));
                    myOffers.add(offer);
                }
            }
        }
        reply.add("myOffers", myOffers);
        reply.addProperty("chainId", chainId);
        if (!"NOT_CONSENTED".equals(text(reply, "specialCase"))) {
            reply.add("emptyOffersText", offers.get("emptyOffersText"));
        }
        return reply;
    }
}
