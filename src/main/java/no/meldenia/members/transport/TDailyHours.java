/*
 * One day's opening-hours text, with a flag marking the day as special.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TDailyHours implements Serializable {

    public String text;
    public boolean isSpecial;

}
