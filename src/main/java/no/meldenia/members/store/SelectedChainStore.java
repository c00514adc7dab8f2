/*
 * Remembers, per membership, the selected store chain as Gson JSON in the private preferences file
 * SELECTED_CHAIN_KEY, keyed by membershipId plus _KEY_SELECTED_STORE_CHAIN. Reads return null when
 * nothing has been saved for that membership.
 */
package no.meldenia.members.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import no.meldenia.members.domain.offer.StoreChainType;

public class SelectedChainStore {

  private final SharedPreferences sharedPreferences;
  private final Gson gson;

  public SelectedChainStore(Context ctx) {
    this.sharedPreferences = ctx.getSharedPreferences("SELECTED_CHAIN_KEY", Context.MODE_PRIVATE);
    this.gson = new Gson();
  }

  public StoreChainType getSelectedStoreChainForMembership(String membershipId) {
    String selectedStoreChainKey = membershipId + "_KEY_SELECTED_STORE_CHAIN"; // each membership should have different store chain preferences
    String storeChainString = sharedPreferences.getString(selectedStoreChainKey, null);
    // Unlike the preferred store, no default object is made: an absent chain comes back as null.
    return storeChainString != null ? gson.fromJson(storeChainString, StoreChainType.class) : null;
  }

  public void setSelectedStoreChainForMembership(StoreChainType storeChain, String membershipId) {
    String selectedStoreChainKey = membershipId + "_KEY_SELECTED_STORE_CHAIN";
    sharedPreferences.edit()
      .putString(selectedStoreChainKey, gson.toJson(storeChain))
      .apply();
  }

  /**
   * Removes only this membership's chain; the others stay.
   */
  public void clearPreferredStoreForMembership(String membershipId) {
   String selectedStoreChainKey = membershipId + "_KEY_SELECTED_STORE_CHAIN";
    sharedPreferences.edit()
      .remove(selectedStoreChainKey)
      .apply();
  }

  /**
   * Wipes every key in the SELECTED_CHAIN_KEY file, that is, the chain of every membership at
   * once.
   */
  public void clearAllPreferredChains() {
    sharedPreferences.edit()
      .clear()
      .apply();
  }
}
