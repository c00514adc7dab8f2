package no.meldenia.members.my_offers

import no.meldenia.members.domain.offer.StoreChainType

class OfferResourceProvider {
  companion object {

    /**
     * A null type, or a type the when does not list, falls through to the shared default color.
     */
    fun getColorResIdForType(storeChainType: StoreChainType?): Int {
      storeChainType?.let {
        when (storeChainType) {
          StoreChainType.COOP_EXTRA -> return 2131034212
          StoreChainType.COOP_OBS, StoreChainType.OBS_BYGG -> return 2131034266
          StoreChainType.COOP_PRIX, StoreChainType.COOP_ELEKTRO -> return 2131034292
          StoreChainType.COOP_MARKED -> return 2131034219
          StoreChainType.COOP_MEGA -> return 2131034235
          StoreChainType.MATKROKEN -> return 2131034234
          StoreChainType.COOP_BYGGMIX -> return 2131034157
          StoreChainType.EXTRA_BYGG -> return 2131034212
        }
      }

      return 2131034268
    }

    /**
     * COOP_MARKED and MATKROKEN share one brand color here, unlike the plain color and toolbar
     * color lookups.
     */
    fun getBrandColorResIdForType(storeChainType: StoreChainType?): Int {
      storeChainType?.let {
        when (storeChainType) {
          StoreChainType.COOP_EXTRA -> return 2131034213
          StoreChainType.COOP_OBS, StoreChainType.OBS_BYGG -> return 2131034267
          StoreChainType.COOP_PRIX, StoreChainType.COOP_ELEKTRO -> return 2131034293
          StoreChainType.COOP_MARKED -> return 2131034220
          StoreChainType.MATKROKEN -> return 2131034220
          StoreChainType.COOP_MEGA -> return 2131034236
          StoreChainType.COOP_BYGGMIX -> return 2131034158
          StoreChainType.EXTRA_BYGG -> return 2131034213
        }
      }

      return 2131034166
    }

    /**
     * Matches the brand color lookup except for MATKROKEN, which has its own toolbar color.
     */
    fun getToolbarColorResIdForType(storeChainType: StoreChainType?): Int {
      storeChainType?.let {
        when (storeChainType) {
          StoreChainType.COOP_EXTRA -> return 2131034213
          StoreChainType.COOP_OBS, StoreChainType.OBS_BYGG -> return 2131034267
          StoreChainType.COOP_PRIX, StoreChainType.COOP_ELEKTRO -> return 2131034293
          StoreChainType.COOP_MARKED -> return 2131034220
          StoreChainType.MATKROKEN -> return 2131034233
          StoreChainType.COOP_MEGA -> return 2131034236
          StoreChainType.COOP_BYGGMIX -> return 2131034158
          StoreChainType.EXTRA_BYGG -> return 2131034213
        }
      }

      return 2131034166
    }

    /**
     * Unlike the color lookups, every chain has its own image; null falls back to the default
     * image.
     */
    fun getToolbarImageResIdForType(storeChainType: StoreChainType?): Int {
      storeChainType?.let {
        when (storeChainType) {
          StoreChainType.COOP_EXTRA -> return 2131165358
          StoreChainType.COOP_OBS -> return 2131165362
          StoreChainType.COOP_PRIX -> return 2131165364
          StoreChainType.COOP_MARKED -> return 2131165359
          StoreChainType.MATKROKEN -> return 2131165367
          StoreChainType.COOP_MEGA -> return 2131165361
          StoreChainType.OBS_BYGG -> return 2131165363
          StoreChainType.COOP_BYGGMIX -> return 2131165355
          StoreChainType.EXTRA_BYGG -> return 2131165357
          StoreChainType.COOP_ELEKTRO -> return 2131165356
        }
      }

      return 2131165405
    }

    /**
     * Differs from the toolbar image only for MATKROKEN.
     */
    fun getItemImageResIdForType(storeChainType: StoreChainType?): Int {
      storeChainType?.let {
        when (storeChainType) {
          StoreChainType.COOP_EXTRA -> return 2131165358
          StoreChainType.COOP_OBS -> return 2131165362
          StoreChainType.COOP_PRIX -> return 2131165364
          StoreChainType.COOP_MARKED -> return 2131165359
          StoreChainType.COOP_MEGA -> return 2131165361
          StoreChainType.MATKROKEN -> return 2131165360
          StoreChainType.OBS_BYGG -> return 2131165363
          StoreChainType.COOP_BYGGMIX -> return 2131165355
          StoreChainType.EXTRA_BYGG -> return 2131165357
          StoreChainType.COOP_ELEKTRO -> return 2131165356
        }
      }

      return 2131165405
    }

    /**
     * Keep these ids in step with createOfferStoreTypeMap so that mapping a type to an id and back
     * returns the same type.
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
      // The map is rebuilt on every call.
      val offerStoreTypeMap = createOfferStoreTypeMap()

      // The `!!` throws a NullPointerException for any id the map lacks, including ids without the
      // leading zero such as "1".
      return offerStoreTypeMap[chainId]!!
    }

    /**
     * Inverse of getChainIdForType; each id maps to exactly one chain.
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
