/*
 * Maps a chain id string to a map pin drawable and a chain display name. Each getter runs the
 * switch, which overwrites both static fields, and then returns the one field it needs. The fields
 * therefore only hold the result of the latest lookup. Ids not in the table fall back to a default
 * pin and an empty name.
 */
package no.meldenia.members.store.maps;

import no.meldenia.members.R;
import no.meldenia.members.domain.Store;

public class StoreResourceProvider {
    private static int iconReference;
    private static String contentDescription;

    public static String getContentDescription(String effectiveStoreChainId) {
        mapStoreChainIdToResource(effectiveStoreChainId);
        return contentDescription;
    }

    public static int getIconReference(String effectiveStoreChainId) {
        mapStoreChainIdToResource(effectiveStoreChainId);
        return iconReference;
    }

    public static String getFullStoreName(Store store) {
        String chainName = getContentDescription(store.chainId);
        // For an unknown chain the name is empty, so the result begins with the separator. A store
        // named "Main St" becomes " - Main St".
        return chainName + " - " + store.name;
    }

    private static void mapStoreChainIdToResource(String effectiveStoreChainId) {
        // A null, empty or non-numeric id throws NumberFormatException before either field is
        // written. Ids that parse but are not listed, such as "5" or "42", take the default
        // branch.
        switch(Integer.parseInt(effectiveStoreChainId)){
            case 1:
                iconReference = R.drawable.pin_coopprix;
                contentDescription = "Coop Prix";
                break;
            case 2:
                iconReference = R.drawable.pin_coopobs;
                contentDescription = "Coop Obs";
                break;
            case 3:
                iconReference = R.drawable.pin_coopmega;
                contentDescription = "Coop Mega";
                break;
            case 4:
                iconReference = R.drawable.pin_coopmarked;
                contentDescription = "Coop Marked";
                break;
            case 7:
                iconReference = R.drawable.pin_coopextra;
                contentDescription = "Coop Extra";
                break;
            case 8:
                iconReference = R.drawable.pin_matkroken;
                contentDescription = "Matkroken";
                break;
            case 40:
                iconReference = R.drawable.pin_coopextrabygg;
                contentDescription = "Coop Extra Bygg";
                break;
            case 41:
                iconReference = R.drawable.pin_coopbyggmix;
                contentDescription = "Coop Byggmix";
                break;
            case 43:
                iconReference = R.drawable.pin_coopobsbygg;
                contentDescription = "Coop Obs Bygg";
                break;
            case 45:
                iconReference = R.drawable.pin_coopelektro;
                contentDescription = "Coop Elektro";
                break;
            default:
                // An unknown chain has no name, so contentDescription is emptied.
                iconReference = R.drawable.pin_default;
                contentDescription = "";
                break;
        }
    }
}
