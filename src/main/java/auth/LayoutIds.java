package auth;

import no.meldenia.members.R;

/**
 * Layout resource ids of the SDK's screens.
 */
public abstract class LayoutIds {

	public static int ACTIVITY_PIN = R.layout.aera_activity_pin;
}
