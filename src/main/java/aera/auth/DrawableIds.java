/*
 * Integer identifiers in two groups: fixed literal values first, then fields read from the
 * generated Android R class. Despite the class name, every R-backed field here reads R.id, so
 * those values identify views in a layout rather than images.
 */
package aera.auth;

import no.meldenia.members.R;

public abstract class DrawableIds {

	/**
	 * Literal values rather than R references: editing the app's resources never updates them, so
	 * any change has to be made here by hand.
	 */
	public static int DRAWABLE_7F08028C = 2131231372;

	public static int DRAWABLE_7F080062 = 2131230818;

	public static int DRAWABLE_7F08028D = 2131231373;

	public static int DRAWABLE_7F08006F = 2131230831;

	public static int DRAWABLE_7F08028E = 2131231374;

	public static int DRAWABLE_7F080070 = 2131230832;

	public static int DRAWABLE_7F08007F = 2131230847;

	public static int DRAWABLE_7F08011B = 2131231003;

	public static int DRAWABLE_7F08011C = 2131231004;

	public static int DRAWABLE_7F08011D = 2131231005;

	public static int DRAWABLE_7F08011E = 2131231006;

	public static int DRAWABLE_7F08013E = 2131231038;

	public static int DRAWABLE_7F080152 = 2131231058;

	public static int DRAWABLE_7F080175 = 2131231093;

	public static int DRAWABLE_7F080182 = 2131231106;

	public static int DRAWABLE_7F080183 = 2131231107;

	public static int DRAWABLE_7F080184 = 2131231108;

	public static int DRAWABLE_7F080217 = 2131231255;

	public static int DRAWABLE_7F080218 = 2131231256;

	public static int DRAWABLE_7F080219 = 2131231257;

	public static int DRAWABLE_7F080283 = 2131231363;

	public static int DRAWABLE_7F080284 = 2131231364;

	public static int DRAWABLE_7F080285 = 2131231365;

	public static int DRAWABLE_7F080286 = 2131231366;

	public static int DRAWABLE_7F080287 = 2131231367;

	public static int DRAWABLE_7F080288 = 2131231368;

	public static int DRAWABLE_7F080289 = 2131231369;

	public static int DRAWABLE_7F08028A = 2131231370;

	public static int DRAWABLE_7F08028B = 2131231371;


	public static int ACTION_BUTTON = R.id.aera_action_button;

	/**
	 * Holds the same id as cancelButton below, since both read R.id.aera_cancel_button; either
	 * name reaches the same view.
	 */
	public static int DRAWABLE_D = R.id.aera_cancel_button;

	public static int MESSAGE_TEXT = R.id.aera_message_text;

	public static int STATUS_IMAGE = R.id.aera_status_image;

	public static int STATUS_TEXT = R.id.aera_status_text;

	public static int TITLE_TEXT = R.id.aera_title_text;

	public static int cancelButton = R.id.aera_cancel_button;
}
