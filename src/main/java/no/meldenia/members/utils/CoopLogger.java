/*
 * Supplies the static LOG_TAG as this logger's tag.
 */
package no.meldenia.members.utils;

import com.tortevio.aquarius.utils.log.LogBase;

public class CoopLogger extends LogBase {
	
	public static String LOG_TAG = "COOP";

	@Override
	public String getLogTag() {
		return LOG_TAG;
	}

}
