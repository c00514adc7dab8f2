package no.meldenia.members.domain;

import java.io.Serializable;

/**
 * A promo message sent to the member; stored as JSON by the promo message store.
 */
public class PromoMessage implements Serializable {

    private String id;

    public String getId() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }
}
