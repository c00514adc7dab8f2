/*
 * Keeps promo messages in a private SharedPreferences file as Gson JSON under three keys: a list
 * of archived messages, a single latest card, and a flag for whether the first card was hidden.
 * Writes serialize the whole value and replace the previous string; reads parse it back and treat
 * a missing or empty string as no data. Adding or deleting a message reads the full list, changes
 * a copy and writes the full list back.
 */
package no.meldenia.members.promo.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.tortevio.aquarius.utils.StringUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import no.meldenia.members.domain.PromoMessage;

public class PromoMessageStore {

    private SharedPreferences sharedPreferences;
    private final Gson gson;

    private static final String PROMO_MESSAGE_SHARED_PREFERENCE_FILE
            = "promo.message.storage.file";

    private static final String LATEST_PROMO_MESSAGE_CARD_KEY = "latest.promo.message.card.key";
    private static final String PROMO_MESSAGE_LIST_KEY = "promo.message.list.key";
    private static final String FIRST_CARD_HIDDEN_KEY = "first.card.hidden";

    public PromoMessageStore(Context context) {
        sharedPreferences = context.getSharedPreferences(PROMO_MESSAGE_SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE);
        gson = new Gson();
    }

    void updateLatestPromoMessageCard(PromoMessage promoMessage) {
        writeToJson(gson.toJson(promoMessage), LATEST_PROMO_MESSAGE_CARD_KEY);

    }
    /**
     * Prepends the new message, so the stored list runs newest first; duplicates are not checked.
     */
    void persistPromoMessages(PromoMessage promoMessage) {
        List<PromoMessage> promoMessages = new ArrayList<>();
        promoMessages.add(promoMessage);
        promoMessages.addAll(getPromoMessages());
        savePromoMessages(promoMessages);
    }

    private void savePromoMessages(List<PromoMessage> promoMessages) {
        writeToJson(gson.toJson(promoMessages), PROMO_MESSAGE_LIST_KEY);
    }

    private void writeToJson(String json, String key) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, json);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after sees the new value.
        editor.apply();
    }


   List<PromoMessage> getPromoMessages() {
       String jsonMessages = getJsonStringFromFile(PROMO_MESSAGE_LIST_KEY);

       if (StringUtils.isEmpty(jsonMessages)){
           return Collections.emptyList();
       }

        // Arrays.asList returns a fixed-size list, so callers that remove items must copy it
        // first, as deletePromoMessage does.
        return Arrays.asList(createListFromArray(jsonMessages));
    }

    boolean isFirstCardHidden() {
        return sharedPreferences.getBoolean(FIRST_CARD_HIDDEN_KEY, false);
    }

    void setFirstCardBeenHidden() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(FIRST_CARD_HIDDEN_KEY, true);
        editor.apply();
    }

    PromoMessage getLatestPromoMessageCard() {
        String jsonMessage = getJsonStringFromFile(LATEST_PROMO_MESSAGE_CARD_KEY);

        if (StringUtils.isEmpty(jsonMessage)) {
            return null;
        } else {
            return createPromoMessageFromJson(jsonMessage);
        }
    }

    private String getJsonStringFromFile(String name) {
        return sharedPreferences.getString(name, null);
    }

    private PromoMessage[] createListFromArray(String jsonMessages){
        return gson.fromJson(jsonMessages, PromoMessage[].class);
    }

    private PromoMessage createPromoMessageFromJson(String json) {
        return gson.fromJson(json, PromoMessage.class);
    }

    public void deleteAllPromoMessages() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Clears every key in the file, not only the message list, so the latest card and the
        // first-card-hidden flag are reset too.
        editor.clear().apply();
    }

    void deletePromoMessage(String id) {
        // Copied into an ArrayList because the list from getPromoMessages cannot shrink; id must
        // not be null, since it is the receiver of equals.
        List<PromoMessage> promoMessages = new ArrayList<>(getPromoMessages());
        PromoMessage promoMessageToBeRemoved = null;

        // With duplicate ids the last match wins and only that one entry is removed; the list is
        // rewritten even when nothing matched.
        for (PromoMessage promoMessage : promoMessages) {
            if (id.equals(promoMessage.getId())) {
                promoMessageToBeRemoved = promoMessage;
            }
        }

        if(promoMessageToBeRemoved != null) {
            promoMessages.remove(promoMessageToBeRemoved);
        }

        savePromoMessages(promoMessages);
    }

    void deleteLatestPromoMessageCard() {
        // Writes an empty string rather than removing the key; getLatestPromoMessageCard treats
        // empty as absent and returns null.
        writeToJson("", LATEST_PROMO_MESSAGE_CARD_KEY);
    }
}
