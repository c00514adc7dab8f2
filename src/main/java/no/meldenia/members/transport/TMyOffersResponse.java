/*
 * Response extending TBaseResponse with the offers, a chain id, text for an empty offer list, and
 * a special-case marker.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

import no.giantleap.columbia.transport.TBaseResponse;

public class TMyOffersResponse extends TBaseResponse implements Serializable {
    public TMyOffer[] myOffers;
    public String chainId;
    public String emptyOffersText;
    public TMyOfferSpecialCase specialCase;
}
