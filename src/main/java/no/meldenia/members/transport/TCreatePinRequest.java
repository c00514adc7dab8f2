/*
 * Request to set a PIN, paired with an authContext string.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TCreatePinRequest implements Serializable {
    public String pin;
    public String authContext;
}
