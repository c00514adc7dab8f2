/*
 * One offer with its deal text, graphic, details and deal tag. The constructor sets expiryWarning
 * to false explicitly, while recycle and memberOnly keep Java's false default.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TMyOffer implements Serializable {
    public String name;
    public boolean recycle;
    public String expirationDate;
    public String dealText;
    public TGraphic graphic;
    public TMyOfferDetails details;
    public boolean memberOnly;
    public TMyOfferDealTag dealTag;
    public boolean expiryWarning;

    public TMyOffer() {
        expiryWarning = false;
    }
}
