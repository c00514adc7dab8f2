/*
 * Deal tag add-on: a value string and its add-on type.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TMyOfferDealTagAddOn implements Serializable {
    public String value;
    public TMyOfferAddOnType type;
}
