/*
 * Opening hours: an open-now flag, today's hours, a list of days, and an int ttl.
 */
package no.meldenia.members.transport;

import java.io.Serializable;

public class TOpeningHours implements Serializable {

    public boolean isOpenNow;
    public TDailyHours today;
    public TDailyHours[] listOfDays;
    public int ttl;

}
