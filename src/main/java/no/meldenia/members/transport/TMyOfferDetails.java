/*
 * Offer details: a description plus an array of related items.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TMyOfferDetails implements Serializable{
    public String description;
    public TMyOfferDetailsRelatedItems[] relatedItems;

}
