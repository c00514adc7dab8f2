package aera.auth;

import no.meldenia.members.R;

/**
 * Layout resource ids of the SDK's views.
 */
public abstract class ColorIds {

	/** The keypad of id.aera.sdk.KeyboardView. */
	public static int KEYPAD = R.layout.aera_keypad;

	/** The status overlay of StatusView. */
	public static int STATUS_LAYOUT = R.layout.aera_status;
}
