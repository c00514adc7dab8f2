/*
 * Combines nearby and previously selected stores into one list without repeating a store id, and
 * formats a list's ids as a comma-separated string.
 */
package no.meldenia.members.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import no.meldenia.members.domain.Store;

public class StoreListHelper {

    private static List<Store> resultList;

    public static List<Store> mergeLists(List<Store> historicStores, List<Store> nearbyStores) {

        return removeDuplicates(historicStores, nearbyStores);
    }

    private static List<Store> removeDuplicates(List<Store> historicStores, List<Store> nearbyStores) {

        // Each call replaces the static field. Nearby stores come first in their given order, then
        // historic stores whose id is not among the nearby ones, so nearby [1, 2] and historic [2,
        // 3] give [1, 2, 3]. Duplicates within either input are kept.
        resultList = new ArrayList<>();
        resultList.addAll(nearbyStores);
        for (int i = 0; i < historicStores.size(); i++) {
            boolean foundDuplicate = false;
            for (int j = 0; j < nearbyStores.size(); j++) {
                if (historicStores.get(i).id.equals(nearbyStores.get(j).id)) {
                    foundDuplicate = true;
                }
            }
            if (!foundDuplicate) {
                resultList.add(historicStores.get(i));
            }
        }

        return resultList;
    }

    public static String getStoreIdsAsString(List<Store> list) {
        String string = "";

        for (Iterator<Store> iterator = list.iterator(); iterator.hasNext(); ) {
            // An empty list yields an empty string; otherwise the ids are joined with no trailing
            // comma, as in "1,2,3".
            string += iterator.next().id;
            if (iterator.hasNext()) {
                string += ",";
            }
        }

        return string;
    }
}
