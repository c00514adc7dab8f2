/*
 * Holds one day's opening hours as text, plus a special-day flag.
 */
package no.meldenia.members.domain;

import java.io.Serializable;

public class DailyHours implements Serializable {
	public String text;
	public boolean isSpecial;
}
