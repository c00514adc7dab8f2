package no.meldenia.members.my_offers.offer.config

/*
 * Holds possible types of layout schemes for an offer
 */
enum class PriceTagComponentGroupType {
    /**
     * Each value selects a layout scheme for an offer's price tag group.
     */
    PriceTagComponentGroupConfigTypePrice,
    PriceTagComponentGroupConfigTypePercentage,
    PriceTagComponentGroupConfigTypeXForY
}
