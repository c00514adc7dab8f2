/*
 * Integer identifiers: two fixed literals, then two icons read from the generated Android R
 * drawable table.
 */
package aera.auth;

import no.meldenia.members.R;

public abstract class DimenIds {

	public static int DIMEN_7F0700E4 = 2131165412;
	public static int DIMEN_7F0700E5 = 2131165413;


	public static int FAILED_ICON = R.drawable.aera_failed_icon;

	public static int MESSAGE_ICON = R.drawable.aera_message_icon;
}
