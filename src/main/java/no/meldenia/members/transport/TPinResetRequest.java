/*
 * PIN reset request: a PIN together with an authContext string.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TPinResetRequest implements Serializable{
    public String authContext;
    public String pin;
}
