/*
 * Turns a store's list of daily opening hours into display text. One form is an HTML string with
 * one line per day for the screen; the other is a comma-separated plain version for accessibility
 * services.
 */
package no.meldenia.members.utils;

import android.content.Context;

import com.tortevio.aquarius.utils.StringUtils;

import no.meldenia.members.R;
import no.meldenia.members.domain.DailyHours;
import no.meldenia.members.domain.OpeningHours;
import no.meldenia.members.domain.Store;

public class OpeningHoursTextBuilder {

    public static String buildOpeningHoursText(Store store){

        String openingHoursText = "";
        for (DailyHours hours : store.openingHours.listOfDays){
            // A separator is added only once something has been written, so a leading day with
            // empty text adds no "<br>".
            if (StringUtils.notEmpty(openingHoursText)){
                openingHoursText += "<br>";
            }
            if (hours.isSpecial){
                // Make special text blue and italic
                openingHoursText += "<font color=\"#003366\"><i>"+hours.text+"</i></font>";
            } else {
                openingHoursText += hours.text;
            }
        }
        return openingHoursText;
    }

	public static String convertHoursToAccessibilityText(OpeningHours openingHours, Context context) {
		String accessibilityHours = "";
		for (DailyHours day : openingHours.listOfDays) {
			if (StringUtils.notEmpty(accessibilityHours)){
				accessibilityHours += ", ";
			}
			accessibilityHours += day.text;
		}

		String hyphenToText = context.getResources().getString(R.string.hyphen_to_text);
		// replaceAll treats "-" as a regex that matches only a literal hyphen, so "9-17" becomes
		// "9", the resource text, then "17". The replacement is parsed as well, so a "$" or a
		// backslash in the resource would be read specially.
		return accessibilityHours.replaceAll("-", hyphenToText);

	}
}
