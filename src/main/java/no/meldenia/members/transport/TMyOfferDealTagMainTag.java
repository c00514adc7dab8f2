/*
 * Main deal tag: a price type with its value split into integer and fraction strings.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TMyOfferDealTagMainTag implements Serializable {
    public TMyOfferPriceType type;
    public TFloatingPointValue floatingPointValue;
}
