/*
 * Remembers, per membership, the last store the user picked, as Gson JSON in CoopSecurePreferences
 * under membershipId plus _KEY_PREFERRED_STORE. For example, membership 42 uses
 * 42_KEY_PREFERRED_STORE.
 */
package no.meldenia.members.store;

import android.content.Context;

import com.google.gson.Gson;

import no.meldenia.members.domain.Store;
import no.meldenia.members.utils.CoopSecurePreferences;

public class PreferredStoreStore {

  private final CoopSecurePreferences securePreferences;
  private final Gson gson;

  public PreferredStoreStore(Context ctx) {
    this.securePreferences = new CoopSecurePreferences(ctx);
    this.gson = new Gson();
  }

  public Store getLastChosenStoreForMembership(String membershipId) {
    final String preferredStoreKey = membershipId + "_KEY_PREFERRED_STORE"; // each membership should have different preferred stores
    String preferredStoreString = securePreferences.getString(preferredStoreKey, "");

    // With nothing saved the stored value is empty and an empty new Store comes back, so callers
    // get no null from this path.
    return preferredStoreString.isEmpty() ? new Store() : gson.fromJson(preferredStoreString, Store.class);
  }

  public void setLastChosenStoreForMembership(Store store, String membershipId) {
    final String preferredStoreKey = membershipId + "_KEY_PREFERRED_STORE"; // each membership should have different preferred stores
    securePreferences.edit()
      .putString(preferredStoreKey, gson.toJson(store))
      .apply();
  }

  public void clearPreferredStoreForMembership(String membershipId) {
    final String preferredStoreKey = membershipId + "_KEY_PREFERRED_STORE"; // each membership should have different preferred stores
    // After the key is removed, the next read returns an empty Store.
    securePreferences.edit()
      .remove(preferredStoreKey)
      .apply();
  }
}
