/*
 * One item related to an offer: name, description and a graphic.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TMyOfferDetailsRelatedItems implements Serializable {

    public String name;
    public String description;
    public TGraphic graphic;
}
