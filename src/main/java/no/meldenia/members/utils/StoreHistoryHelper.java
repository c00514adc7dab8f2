/*
 * Keeps a short, most-recent-first history of stores the user selected, stored as a Gson JSON
 * array under one key in a private preferences file. Each selection reads the array, puts the
 * chosen store at the front, trims the list to three and writes it back. Readers parse the same
 * string and can filter to stores with offers.
 */
package no.meldenia.members.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tortevio.aquarius.utils.StringUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import no.meldenia.members.domain.Store;

public class StoreHistoryHelper {

    private SharedPreferences sharedPreferences;
    private final Gson gson = new Gson();

    public StoreHistoryHelper(final Context context) {
        sharedPreferences = context.getSharedPreferences("stores.history.sharedPreferences.key", Context.MODE_PRIVATE);
    }

    public void updateSelectedStoreHistory(final Store selectedStore) {
        updateHistory(selectedStore);
    }

    private void updateHistory(final Store selectedStore) {

        // With no saved JSON, the history starts with just this store; otherwise the existing list
        // is updated.
        if (StringUtils.isEmpty(getJsonString())){
            createNewStoreList(selectedStore);
        } else {
            updateStoreList(selectedStore);
        }
    }

    /**
     * Overwrites the history with the given list as it is, without the three-entry trim used for
     * single selections.
     */
    public void updateAllInHistory(List<Store> storeList) {
        storeStoreList(storeList);
    }

    private void createNewStoreList(final Store selectedStore) {
        List<Store> storeList = new ArrayList<>();
        storeList.add(selectedStore);
        storeStoreList(storeList);
    }

    private void updateStoreList(final Store selectedStore) {
        List<Store> historicStores = new ArrayList<>(Arrays.asList(getStoresArray()));
        // Presence is tested by id, but the removal uses List.remove, which matches by
        // Store.equals.
        if (isStoreAlreadyInHistory(historicStores, selectedStore)) {
            historicStores.remove(selectedStore);
        }
        // The return value is not used, because the list is changed in place.
        maintainSizeConstraint(historicStores, selectedStore);
        storeStoreList(historicStores);
    }

    private boolean isStoreAlreadyInHistory(List<Store> historicStores, Store selectedStore) {
        for (Store store : historicStores){
            if (store.id.equals(selectedStore.id)){
                return true;
            }
        }
        return false;
    }

    private void storeStoreList(final List<Store> storeList) {
        Store[] storeArray = storeList.toArray(new Store[storeList.size()]);
        String jsonString = gson.toJson(storeArray);
        writeJsonString(jsonString);
    }

    public List<Store> getSelectedStoreHistory(final boolean onlyStoresWithStoreOffers) {
        if (StringUtils.isEmpty(getJsonString())) {
            return Collections.emptyList();
        }
        // Without filtering, the result is the fixed-size list from Arrays.asList, and the empty
        // case is Collections.emptyList, so callers must not add to or remove from either.
        return filterOnStoreOffers(onlyStoresWithStoreOffers, Arrays.asList(getStoresArray()));
    }

    private List<Store> filterOnStoreOffers(final boolean onlyStoresWithStoreOffers, final List<Store> historicStores) {
        List<Store> newList = new ArrayList<>();
        if (onlyStoresWithStoreOffers) {
            for (Store historicStore : historicStores) {
                if (historicStore.hasStoreOffers) {
                    newList.add(historicStore);
                }
            }
        }
        return onlyStoresWithStoreOffers ? newList : historicStores;
    }

    void clearStoreHistory() {
        sharedPreferences.edit().clear().apply();
    }

    private List<Store> maintainSizeConstraint(List<Store> historicStores, final Store selectedStore) {
        // For example, history [A, B, C] with selection D gives [D, A, B, C], then C is dropped.
        // Only one entry is removed, so the cap of three holds only if the stored list had at most
        // three.
        historicStores.add(0, selectedStore);
        if (historicStores.size() > 3){
            historicStores.remove((historicStores.size()-1));
        }
        return historicStores;
    }

    private Store[] getStoresArray() {
        return gson.fromJson(getJsonString(), Store[].class);
    }

    private void writeJsonString(String jsonString) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("stores.json.key", jsonString);
        editor.apply();
    }

    private String getJsonString() {
        return sharedPreferences.getString("stores.json.key", null);
    }
}
