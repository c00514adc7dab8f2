/*
 * A deal tag made of an add-on and a main tag.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TMyOfferDealTag implements Serializable {
    public TMyOfferDealTagAddOn addOn;
    public TMyOfferDealTagMainTag mainTag;
}
