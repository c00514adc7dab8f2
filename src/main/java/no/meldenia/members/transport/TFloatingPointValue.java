/*
 * Splits a number into integer and fraction parts, each kept as a String.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TFloatingPointValue implements Serializable {
    public String integer;
    public String fraction;
}
