// Part of the member server stand-in (see MemberServer): stores ("stores" in the data, each with its
// weekly "hours", Monday first, such as "07-23" or "closed"), searched by place, address and ids.
package no.meldenia.members.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import static no.meldenia.members.server.MemberData.text;

final class StoreHandlers {

    private static final String[] DAYS = {"Mandag", "Tirsdag", "Onsdag", "Torsdag", "Fredag", "Lørdag", "Søndag"};

    private StoreHandlers() {
    }

    static void register() {
        MemberServer.api("GET", "store/all", call -> reply(call, stores(call, store -> true)));
        MemberServer.api("GET", "store/nearby", StoreHandlers::nearby);
        MemberServer.api("GET", "store/by_address", StoreHandlers::byAddress);
        MemberServer.api("GET", "store/by_ids", StoreHandlers::byIds);
    }

    /** Stores within nearbyRadiusKm of lat/lng, nearest first. */
    private static Object nearby(Call call) throws Call.ServiceError {
        double lat = Double.parseDouble(call.required("lat"));
        double lng = Double.parseDouble(call.required("lng"));
        String chainId = call.query("chainId");
        double radius = call.data.get("nearbyRadiusKm").getAsDouble();
        List<JsonObject> stores = stores(call, store -> offersFilter(call, store)
                && (chainId == null || chainId.equals(text(store, "chainId")))
                && distanceKm(store, lat, lng) <= radius);
        stores.sort(Comparator.comparingDouble(store -> distanceKm(store, lat, lng)));
        return reply(call, stores);
    }

    /** Stores whose postal code equals the text, or whose address or city holds it. */
    private static Object byAddress(Call call) {
        String address = String.valueOf(call.query("address")).toLowerCase(Locale.ROOT);
        String postalCode = call.query("postalCode");
        return reply(call, stores(call, store -> offersFilter(call, store)
                && (String.valueOf(postalCode).equals(text(store, "postalCode"))
                || (text(store, "addressLine1") + " " + text(store, "city")).toLowerCase(Locale.ROOT).contains(address))));
    }

    private static Object byIds(Call call) throws Call.ServiceError {
        List<JsonObject> stores = new ArrayList<>();
        for (String id : call.required("storeIds").split(",")) {
            stores.addAll(stores(call, store -> id.trim().equals(text(store, "id"))));
        }
        return reply(call, stores);
    }

    private static boolean offersFilter(Call call, JsonObject store) {
        return !"true".equals(call.query("withOffersOnly")) || store.get("hasStoreOffers").getAsBoolean();
    }

    private static List<JsonObject> stores(Call call, Predicate<JsonObject> filter) {
        List<JsonObject> stores = new ArrayList<>();
        for (JsonElement element : call.data.array("stores")) {
            if (filter.test(element.getAsJsonObject())) {
                stores.add(element.getAsJsonObject());
            }
        }
        return stores;
    }

    private static JsonObject reply(Call call, List<JsonObject> stores) {
        JsonArray replied = new JsonArray();
        for (JsonObject store : stores) {
            JsonObject copy = store.deepCopy();
            copy.add("openingHours", openingHours(copy.remove("hours").getAsJsonArray()));
            replied.add(copy);
        }
        JsonObject reply = new JsonObject();
        reply.add("realtimeDataTimeToLiveSeconds", call.data.get("realtimeDataTimeToLiveSeconds"));
        reply.add("stores", replied);
        return reply;
    }

    /** TOpeningHours from the week's hours: today's text and whether the store is open now. */
    private static JsonObject openingHours(JsonArray hours) {
        ZonedDateTime now = ZonedDateTime.now();
        int today = now.getDayOfWeek().getValue() - 1;
        JsonArray days = new JsonArray();
        for (int day = 0; day < DAYS.length; day++) {
            JsonObject dailyHours = new JsonObject();
            dailyHours.addProperty("text", DAYS[day] + " " + hours.get(day).getAsString());
            dailyHours.addProperty("isSpecial", false);
            days.add(dailyHours);
        }
        String[] todays = hours.get(today).getAsString().split("-");
        JsonObject openingHours = new JsonObject();
        openingHours.addProperty("isOpenNow", todays.length == 2
                && now.getHour() >= Integer.parseInt(todays[0]) && now.getHour() < Integer.parseInt(todays[1]));
        openingHours.add("today", days.get(today));
        openingHours.add("listOfDays", days);
        openingHours.addProperty("ttl", 3600);
        return openingHours;
    }

    /** Great-circle distance in kilometres. */
    private static double distanceKm(JsonObject store, double lat, double lng) {
        double dLat = Math.toRadians(store.get("lat").getAsDouble() - lat);
        double dLng = Math.toRadians(store.get("lng").getAsDouble() - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(store.get("lat").getAsDouble())) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
