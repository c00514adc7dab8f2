// Part of the member server stand-in (see MemberServer): benefit totals and details summed from the
// "purchases" in the data (membershipId, date yyyy-MM-dd, description, salesAmount, benefitAmount);
// a total's description is the data's "benefitDescription".
package no.meldenia.members.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Year;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static no.meldenia.members.server.MemberData.text;

final class BenefitHandlers {

    private BenefitHandlers() {
    }

    static void register() {
        MemberServer.api("GET", "user/benefits/monthly/totals", call -> totals(call, "MONTH"));
        MemberServer.api("GET", "user/benefits/yearly/totals", call -> totals(call, "YEAR"));
        MemberServer.api("GET", "user/benefits/monthly/details", call -> details(call, "MONTH"));
        MemberServer.api("GET", "user/benefits/yearly/details", call -> details(call, "YEAR"));
    }

    /**
     * Per membership, one total for each period from "from" to "to" (yyyy-MM or yyyy), newest first,
     * zero where it bought nothing; a membership without any purchases gets no entry.
     */
    private static Object totals(Call call, String periodType) throws Call.Failure {
        String from = call.required("from");
        String to = call.required("to");
        JsonArray perMembership = new JsonArray();
        for (JsonElement membership : MemberData.memberships(call.member())) {
            String number = text(membership.getAsJsonObject(), "number");
            JsonArray benefitTotals = new JsonArray();
            for (String period = to; period.compareTo(from) >= 0; period = previous(period)) {
                double sales = 0;
                double benefit = 0;
                for (JsonObject purchase : purchases(call, number, period)) {
                    sales += purchase.get("salesAmount").getAsDouble();
                    benefit += purchase.get("benefitAmount").getAsDouble();
                }
                JsonObject total = new JsonObject();
                total.addProperty("firstOf", firstOf(period));
                total.addProperty("description", call.data.get("benefitDescription").getAsString());
                total.addProperty("salesAmount", sales);
                total.addProperty("benefitAmount", benefit);
                benefitTotals.add(total);
            }
            if (!purchases(call, number, "").isEmpty()) {
                perMembership.add(forMembership(periodType, number, "benefitTotals", benefitTotals));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("membershipBenefitTotals", perMembership);
        return reply;
    }

    /** Per membership, the period's benefit summed by description (store). */
    private static Object details(Call call, String periodType) throws Call.Failure {
        String period = call.required("from");
        JsonArray perMembership = new JsonArray();
        for (JsonElement membership : MemberData.memberships(call.member())) {
            String number = text(membership.getAsJsonObject(), "number");
            Map<String, Double> byDescription = new LinkedHashMap<>();
            for (JsonObject purchase : purchases(call, number, period)) {
                byDescription.merge(text(purchase, "description"), purchase.get("benefitAmount").getAsDouble(), Double::sum);
            }
            JsonArray lines = new JsonArray();
            byDescription.forEach((description, amount) -> {
                JsonObject line = new JsonObject();
                line.addProperty("description", description);
                line.addProperty("benefitAmount", amount);
                lines.add(line);
            });
            JsonObject detail = new JsonObject();
            detail.addProperty("firstOf", firstOf(period));
            detail.add("benefitDetailLines", lines);
            JsonArray benefitDetails = new JsonArray();
            benefitDetails.add(detail);
            perMembership.add(forMembership(periodType, number, "benefitDetails", benefitDetails));
        }
        JsonObject reply = new JsonObject();
        reply.add("membershipBenefitDetails", perMembership);
        return reply;
    }

    /** The membership's purchases whose date starts with the period (yyyy-MM or yyyy). */
    private static List<JsonObject> purchases(Call call, String number, String period) {
        List<JsonObject> matching = new ArrayList<>();
        for (JsonElement element : call.data.array("purchases")) {
            JsonObject purchase = element.getAsJsonObject();
            if (number.equals(text(purchase, "membershipId")) && text(purchase, "date").startsWith(period)) {
                matching.add(purchase);
            }
        }
        return matching;
    }

    private static JsonObject forMembership(String periodType, String number, String name, JsonArray values) {
        JsonObject entry = new JsonObject();
        entry.addProperty("periodType", periodType);
        entry.addProperty("membershipId", number);
        entry.add(name, values);
        return entry;
    }

    private static String previous(String period) {
        return period.length() == 4 ? Year.parse(period).minusYears(1).toString() : YearMonth.parse(period).minusMonths(1).toString();
    }

    private static String firstOf(String period) {
        return period.length() == 4 ? period + "-01-01" : period + "-01";
    }
}
