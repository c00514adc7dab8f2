/*
 * Builds the User-Agent string from the OS release and fixed app and server API versions.
 */
package no.meldenia.members.communication;

import android.os.Build;

public class UserAgent {

	public static String getUserAgent() {

		String serverApiVersion = "1.0.2";
		String androidVersion = Build.VERSION.RELEASE; // version from OS, e.g. "1.6"
		String appVersion = "2.3.29";

		// With an OS release of "9", this gives "Android(9)/Coop(2.3.29)/1.0.2".
		return String.format("Android(%s)/Coop(%s)/%s", androidVersion, appVersion, serverApiVersion);
	}
}
