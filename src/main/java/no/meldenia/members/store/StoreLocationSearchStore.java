/*
 * Keeps the state of a postal-code store search in the private preferences file
 * postalCodeSearchString. It stores the postal code, the stores found as a JSON array, and the
 * index of the active store as a JSON number. Each value lives under its own key and is written
 * with apply; clear drops them all.
 */
package no.meldenia.members.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.tortevio.aquarius.utils.StringUtils;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import no.meldenia.members.domain.Store;

public class StoreLocationSearchStore {

  private static final String KEY_POSTAL_CODE = "KEY_POSTAL_CODE";
  private static final String STORES_STRING_JSON_KEY = "stores.json.key";
  private static final String ACTIVE_STORE_STRING_JSON_KEY = "active.store.json.key";

  private SharedPreferences sharedPreferences;
  private final Gson gson;

  public StoreLocationSearchStore(Context ctx) {
    this.sharedPreferences = ctx.getSharedPreferences("postalCodeSearchString", Context.MODE_PRIVATE);
    this.gson = new Gson();
  }

  public void clear() {
    sharedPreferences.edit().clear().apply();
  }

  void setPostalCode(String postalCode) {
    sharedPreferences.edit()
      .putString(KEY_POSTAL_CODE, postalCode)
      .apply();
  }

  void savePostalCodeStores(List<Store> postalCodeStoresList) {
    // The list is converted to an array so Gson writes a plain JSON array that reads back as
    // Store[] without a generic type token.
    Store[] storeArray = postalCodeStoresList.toArray(new Store[postalCodeStoresList.size()]);
    String storesArrayInJson = gson.toJson(storeArray);

    writeToJson(storesArrayInJson, STORES_STRING_JSON_KEY);
  }

  void saveActiveStorePosition(int activeItemIndex) {
    // Stored as JSON, so index 3 is saved as the text 3 and parsed back by Gson.
    String activeStorePositionInJson = gson.toJson(activeItemIndex);
    writeToJson(activeStorePositionInJson, ACTIVE_STORE_STRING_JSON_KEY);
  }

  private void writeToJson(String json, String key) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(key, json);
    editor.apply();
  }

  List<Store> getPostalCodeStores() {
    // Missing or empty JSON gives an immutable empty list. Otherwise Arrays.asList returns a
    // fixed-size list backed by the parsed array, so callers cannot add to or remove from either.
    return StringUtils.isEmpty(getJsonStringForPostalCodeStores()) ? Collections.<Store>emptyList()
        : Arrays.asList(getStoresArray());
  }

  int getActiveStorePosition() {
    return getActiveStoreFromJson();
  }

  private String getJsonStringForPostalCodeStores() {
    return sharedPreferences.getString(STORES_STRING_JSON_KEY, null);
  }

  private String getJsonStringForActiveStorePosition() {
    // With nothing saved, the default text -1 parses to -1, so getActiveStorePosition returns -1.
    return sharedPreferences.getString(ACTIVE_STORE_STRING_JSON_KEY, "-1");
  }

  private Store[] getStoresArray() {
    return gson.fromJson(getJsonStringForPostalCodeStores(), Store[].class);
  }

  private int getActiveStoreFromJson() {
    return gson.fromJson(getJsonStringForActiveStorePosition(), Integer.class);
  }
}
