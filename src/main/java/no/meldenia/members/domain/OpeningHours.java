/*
 * A store's hours: whether it is open now, today's hours and a list of days.
 */
package no.meldenia.members.domain;

import java.io.Serializable;
import java.util.List;

public class OpeningHours implements Serializable {
	public boolean isOpenNow;
	public DailyHours today;
	public List<DailyHours> listOfDays;
}
