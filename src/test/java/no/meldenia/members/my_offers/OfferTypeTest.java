/*
 * Checks how a deal tag picks its OfferTypes value from its addon, price type and fraction. Also
 * checks how OfferPriceFormatter writes fractions and percentages for each store chain. The type
 * helper builds an addon of type NONE when no addon text is given and X_FOR otherwise. It wraps
 * the price type and the integer and fraction pair in a main tag, then asks that tag for its type
 * through a formatter for the given chain and member-only flag. Whether a fraction counts as one
 * to show therefore depends on the chain the formatter was made for.
 */
package no.meldenia.members.my_offers;

import static org.junit.Assert.assertEquals;

import no.meldenia.members.domain.offer.FloatingPointValue;
import no.meldenia.members.domain.offer.MyOfferDealTag;
import no.meldenia.members.domain.offer.MyOfferDealTagMainTag;
import no.meldenia.members.domain.offer.OfferAddon;
import no.meldenia.members.domain.offer.OfferAddonType;
import no.meldenia.members.domain.offer.OfferPriceFormatter;
import no.meldenia.members.domain.offer.OfferPriceType;
import no.meldenia.members.domain.offer.StoreChainType;
import no.meldenia.members.my_offers.offer.views.price_tag.OfferTypes;

import org.junit.Test;

/**
 * The deal-tag rules the price tags are laid out by: which kind of tag a deal is, and how a zero
 * fraction is written per chain.
 */
public class OfferTypeTest {

    private static OfferTypes type(String addon, OfferPriceType priceType, String integer, String fraction,
                                   StoreChainType chain, boolean memberOnly) {
        // A null addon selects NONE; any text selects X_FOR, and the text is passed along as
        // given.
        OfferAddon offerAddon = new OfferAddon(addon == null ? OfferAddonType.NONE : OfferAddonType.X_FOR, addon);
        MyOfferDealTag tag = new MyOfferDealTag(offerAddon,
                new MyOfferDealTagMainTag(priceType, new FloatingPointValue(integer, fraction)));
        return tag.getOfferType(new OfferPriceFormatter(chain, memberOnly));
    }

    @Test
    public void dealTagsWithoutAddonAreSortedByPriceTypeAndFraction() {
        StoreChainType extra = StoreChainType.COOP_EXTRA;
        // With the same chain and no addon, only the fraction separates these two amount cases:
        // "90" gives the mantissa form and "00" the whole-amount form.
        assertEquals(OfferTypes.PRICE_BOMB_MANTISSA, type(null, OfferPriceType.AMOUNT, "39", "90", extra, false));
        assertEquals(OfferTypes.PRICE_BOMB_AMOUNT, type(null, OfferPriceType.AMOUNT, "39", "00", extra, false));
        // Obs writes a zero fraction as ",-", still a whole amount.
        assertEquals(OfferTypes.PRICE_BOMB_AMOUNT, type(null, OfferPriceType.AMOUNT, "49", "0", StoreChainType.COOP_OBS, false));
        // Marked keeps "00", which counts as a fraction to show.
        assertEquals(OfferTypes.PRICE_BOMB_MANTISSA, type(null, OfferPriceType.AMOUNT, "49", "00", StoreChainType.COOP_MARKED, false));
        assertEquals(OfferTypes.PRICE_BOMB_PERCENT, type(null, OfferPriceType.PERCENTAGE, "30", "00", extra, false));
        assertEquals(OfferTypes.PRICE_BOMB_QUANTITY, type(null, OfferPriceType.QUANTITY, "3", "00", extra, false));
    }

    @Test
    public void xForDealTagsAreSortedByPriceTypeAndFraction() {
        StoreChainType mega = StoreChainType.COOP_MEGA;
        assertEquals(OfferTypes.PRICE_BOMB_QUANTITY_FOR_QUANTITY, type("3", OfferPriceType.QUANTITY, "2", "00", mega, false));
        assertEquals(OfferTypes.PRICE_BOMB_QUANTITY_FOR_PERCENT, type("2", OfferPriceType.PERCENTAGE, "50", "00", mega, false));
        // A null fraction on an X-for amount gives the plain amount type, not the mantissa one,
        // the same as a zero fraction would.
        assertEquals(OfferTypes.PRICE_BOMB_QUANTITY_FOR_AMOUNT, type("2", OfferPriceType.AMOUNT, "50", null, mega, false));
        assertEquals(OfferTypes.PRICE_BOMB_QUANTITY_FOR_AMOUNT_MANTISSA, type("2", OfferPriceType.AMOUNT, "49", "50", mega, false));
    }

    @Test
    public void zeroFractionsAreWrittenPerChainAndMembersOfferHidesThem() {
        // The result depends on the chain and the member-only flag. A zero fraction becomes ",-"
        // for one chain, is padded from "0" to "00" for another, and becomes empty when
        // member-only is set. A non-zero "50" passes through unchanged.
        assertEquals(",-", new OfferPriceFormatter(StoreChainType.COOP_OBS, false).formatFraction("00"));
        assertEquals("00", new OfferPriceFormatter(StoreChainType.MATKROKEN, false).formatFraction("0"));
        assertEquals("", new OfferPriceFormatter(StoreChainType.COOP_OBS, true).formatFraction("00"));
        assertEquals("50", new OfferPriceFormatter(StoreChainType.COOP_OBS, false).formatFraction("50"));
        // Percentages get one leading minus: "20" and "-20" both come out as "-20", so a value
        // that already carries the sign is not given a second one.
        assertEquals("-20", new OfferPriceFormatter(StoreChainType.COOP_PRIX, false).formatPriceAsPercentageType("20"));
        assertEquals("-20", new OfferPriceFormatter(StoreChainType.COOP_PRIX, false).formatPriceAsPercentageType("-20"));
    }
}
