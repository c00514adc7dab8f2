package auth;

import no.meldenia.members.R;

/**
 * View ids of the app PIN screen and its keypad.
 */
public abstract class ViewIds {

	public static int BACKSPACE_KEY = R.id.aera_backspace_key;

	public static int BIO_CHECKBOX = R.id.aera_bio_checkbox;

	public static int DIGIT_KEY_1 = R.id.aera_digit_key_1;

	public static int DIGIT_KEY_10 = R.id.aera_digit_key_10;

	public static int DIGIT_KEY_2 = R.id.aera_digit_key_2;

	public static int DIGIT_KEY_3 = R.id.aera_digit_key_3;

	public static int DIGIT_KEY_4 = R.id.aera_digit_key_4;

	public static int DIGIT_KEY_5 = R.id.aera_digit_key_5;

	public static int DIGIT_KEY_6 = R.id.aera_digit_key_6;

	public static int DIGIT_KEY_7 = R.id.aera_digit_key_7;

	public static int DIGIT_KEY_8 = R.id.aera_digit_key_8;

	public static int DIGIT_KEY_9 = R.id.aera_digit_key_9;

	public static int ERROR_TEXT = R.id.aera_error_text;

	public static int FALLBACK_BUTTON = R.id.aera_fallback_button;

	public static int FOOTER_TEXT = R.id.aera_footer_text;

	public static int LINEAR_LAYOUT = R.id.aera_linear_layout;

	public static int PIN_1 = R.id.aera_pin_1;

	public static int PIN_2 = R.id.aera_pin_2;

	public static int PIN_3 = R.id.aera_pin_3;

	public static int PIN_4 = R.id.aera_pin_4;

	public static int RESET_BUTTON = R.id.aera_reset_button;

	public static int SECONDARY_BUTTON = R.id.aera_secondary_button;

	public static int SUBTITLE = R.id.aera_subtitle;

	public static int TITLE = R.id.aera_title;
}
