/*
 * Maps a StoreChainType to its colour and logo resource ids, and converts between chain types and
 * two-character chain id strings. The resource lookups take a nullable type: null skips the let
 * block and returns the default resource, while every listed type returns from inside the when.
 * Several types share resources; for example, COOP_OBS and OBS_BYGG both get the obs colours.
 * getChainIdForType and createOfferStoreTypeMap hold the same pairs in opposite directions and
 * must be edited together.
 */
package no.meldenia.members.my_offers

import no.meldenia.members.R
import no.meldenia.members.domain.offer.StoreChainType

class OfferResourceProvider {
  companion object {

    /**
     * EXTRA_BYGG reuses the COOP_EXTRA colour and COOP_ELEKTRO the COOP_PRIX one, so changing
     * those resources changes both chains.
     */
    fun getColorResIdForType(storeChainType: StoreChainType?): Int {
      storeChainType?.let {
        when (storeChainType) {
          StoreChainType.COOP_EXTRA -> return R.color.offers_extra
          StoreChainType.COOP_OBS, StoreChainType.OBS_BYGG -> return R.color.offers_obs
          StoreChainType.COOP_PRIX, StoreChainType.COOP_ELEKTRO -> return R.color.offers_prix
          StoreChainType.COOP_MARKED -> return R.color.offers_marked
          StoreChainType.COOP_MEGA -> return R.color.offers_mega
          StoreChainType.MATKROKEN -> return R.color.offers_matkroken
          StoreChainType.COOP_BYGGMIX -> return R.color.offers_byggmix
          StoreChainType.EXTRA_BYGG -> return R.color.offers_extra
        }
      }

      return R.color.offers_default
    }

    /**
     * Gives the same result as getToolbarColorResIdForType for every type except MATKROKEN, which
     * here gets the marked brand colour.
     */
    fun getBrandColorResIdForType(storeChainType: StoreChainType?): Int {
      storeChainType?.let {
        when (storeChainType) {
          StoreChainType.COOP_EXTRA -> return R.color.offers_extra_brand
          StoreChainType.COOP_OBS, StoreChainType.OBS_BYGG -> return R.color.offers_obs_brand
          StoreChainType.COOP_PRIX, StoreChainType.COOP_ELEKTRO -> return R.color.offers_prix_brand
          StoreChainType.COOP_MARKED -> return R.color.offers_marked_brand
          StoreChainType.MATKROKEN -> return R.color.offers_marked_brand
          StoreChainType.COOP_MEGA -> return R.color.offers_mega_brand
          StoreChainType.COOP_BYGGMIX -> return R.color.offers_byggmix_brand
          StoreChainType.EXTRA_BYGG -> return R.color.offers_extra_brand
        }
      }

      return R.color.offers_default_brand
    }

    /**
     * StoreChainItemView uses this for its background; MATKROKEN is the only type with a
     * toolbar-specific colour.
     */
    fun getToolbarColorResIdForType(storeChainType: StoreChainType?): Int {
      storeChainType?.let {
        when (storeChainType) {
          StoreChainType.COOP_EXTRA -> return R.color.offers_extra_brand
          StoreChainType.COOP_OBS, StoreChainType.OBS_BYGG -> return R.color.offers_obs_brand
          StoreChainType.COOP_PRIX, StoreChainType.COOP_ELEKTRO -> return R.color.offers_prix_brand
          StoreChainType.COOP_MARKED -> return R.color.offers_marked_brand
          StoreChainType.MATKROKEN -> return R.color.offers_matkroken_toolbar
          StoreChainType.COOP_MEGA -> return R.color.offers_mega_brand
          StoreChainType.COOP_BYGGMIX -> return R.color.offers_byggmix_brand
          StoreChainType.EXTRA_BYGG -> return R.color.offers_extra_brand
        }
      }

      return R.color.offers_default_brand
    }

    /**
     * Each type has its own logo here, unlike the colour lookups; the result differs from
     * getItemImageResIdForType only for MATKROKEN.
     */
    fun getToolbarImageResIdForType(storeChainType: StoreChainType?): Int {
      storeChainType?.let {
        when (storeChainType) {
          StoreChainType.COOP_EXTRA -> return R.drawable.offers_logo_extra
          StoreChainType.COOP_OBS -> return R.drawable.offers_logo_obs
          StoreChainType.COOP_PRIX -> return R.drawable.offers_logo_prix
          StoreChainType.COOP_MARKED -> return R.drawable.offers_logo_marked
          StoreChainType.MATKROKEN -> return R.drawable.offers_logo_matkroken
          StoreChainType.COOP_MEGA -> return R.drawable.offers_logo_mega
          StoreChainType.OBS_BYGG -> return R.drawable.offers_logo_obs_bygg
          StoreChainType.COOP_BYGGMIX -> return R.drawable.offers_logo_byggmix
          StoreChainType.EXTRA_BYGG -> return R.drawable.offers_logo_extra_bygg
          StoreChainType.COOP_ELEKTRO -> return R.drawable.offers_logo_elektro
        }
      }

      return R.drawable.offers_logo_default
    }

    /**
     * Used for the chain list items; MATKROKEN gets an item-specific logo, and every other type
     * gets the same drawable as the toolbar.
     */
    fun getItemImageResIdForType(storeChainType: StoreChainType?): Int {
      storeChainType?.let {
        when (storeChainType) {
          StoreChainType.COOP_EXTRA -> return R.drawable.offers_logo_extra
          StoreChainType.COOP_OBS -> return R.drawable.offers_logo_obs
          StoreChainType.COOP_PRIX -> return R.drawable.offers_logo_prix
          StoreChainType.COOP_MARKED -> return R.drawable.offers_logo_marked
          StoreChainType.COOP_MEGA -> return R.drawable.offers_logo_mega
          StoreChainType.MATKROKEN -> return R.drawable.offers_logo_matkroken_item
          StoreChainType.OBS_BYGG -> return R.drawable.offers_logo_obs_bygg
          StoreChainType.COOP_BYGGMIX -> return R.drawable.offers_logo_byggmix
          StoreChainType.EXTRA_BYGG -> return R.drawable.offers_logo_extra_bygg
          StoreChainType.COOP_ELEKTRO -> return R.drawable.offers_logo_elektro
        }
      }

      return R.drawable.offers_logo_default
    }

    /**
     * Written as a when expression, so the compiler demands a branch for every enum value; the
     * reverse map has no such check and needs a matching entry added by hand.
     */
    fun getChainIdForType(offerStoreType: StoreChainType): String {
      return when (offerStoreType) {
        StoreChainType.COOP_PRIX -> "01"
        StoreChainType.COOP_OBS -> "02"
        StoreChainType.COOP_MEGA -> "03"
        StoreChainType.COOP_MARKED -> "04"
        StoreChainType.COOP_EXTRA -> "07"
        StoreChainType.MATKROKEN -> "08"
        StoreChainType.EXTRA_BYGG -> "40"
        StoreChainType.COOP_BYGGMIX -> "41"
        StoreChainType.OBS_BYGG -> "43"
        StoreChainType.COOP_ELEKTRO -> "45"
      }
    }

    /**
     * Looks up the chain type for a chain id; unknown ids throw.
     */
    fun getTypeForChainId(chainId: String): StoreChainType {
      // A new map is built on each call, and keys match exactly, so "3" does not find COOP_MEGA;
      // only "03" does.
      val offerStoreTypeMap = createOfferStoreTypeMap()

      // The !! turns a missing key into a NullPointerException.
      return offerStoreTypeMap[chainId]!!
    }

    /**
     * Inverse of getChainIdForType: "41" maps back to COOP_BYGGMIX just as COOP_BYGGMIX maps to
     * "41".
     */
    private fun createOfferStoreTypeMap(): HashMap<String, StoreChainType> {
      val offerStoreTypeMap = HashMap<String, StoreChainType>()

      offerStoreTypeMap.put("01", StoreChainType.COOP_PRIX)
      offerStoreTypeMap.put("02", StoreChainType.COOP_OBS)
      offerStoreTypeMap.put("03", StoreChainType.COOP_MEGA)
      offerStoreTypeMap.put("04", StoreChainType.COOP_MARKED)
      offerStoreTypeMap.put("07", StoreChainType.COOP_EXTRA)
      offerStoreTypeMap.put("08", StoreChainType.MATKROKEN)
      offerStoreTypeMap.put("40", StoreChainType.EXTRA_BYGG)
      offerStoreTypeMap.put("41", StoreChainType.COOP_BYGGMIX)
      offerStoreTypeMap.put("43", StoreChainType.OBS_BYGG)
      offerStoreTypeMap.put("45", StoreChainType.COOP_ELEKTRO)

      return offerStoreTypeMap
    }
  }
}
