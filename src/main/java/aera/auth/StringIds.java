/*
 * Integer ids for string resources, in two groups: fixed literal values, then fields read from the
 * generated Android R string table. Each field holds only an id; the text comes from resolving it
 * through Android resources, for example with Context.getString, so the language shown follows the
 * device locale. Many names match ErrorCode constants or pair a message with a _SUGGESTION entry,
 * echoing the reason and suggestion fields of SdkError.
 */
package aera.auth;

import no.meldenia.members.R;

public abstract class StringIds {

	/**
	 * Literal values, unlike the R-backed fields from APP_PIN_REVOKED onward; a change in the
	 * string resources does not update them, so they must be kept in step by hand. They are listed
	 * interleaved, not in numeric order.
	 */
	public static int STRING_7F10003B = 2131755067;

	public static int STRING_7F10001C = 2131755036;

	public static int STRING_7F10003D = 2131755069;

	public static int STRING_7F10001D = 2131755037;

	public static int STRING_7F10003E = 2131755070;

	public static int STRING_7F10001E = 2131755038;

	public static int STRING_7F10003F = 2131755071;

	public static int STRING_7F10001F = 2131755039;

	public static int STRING_7F100040 = 2131755072;

	public static int STRING_7F100020 = 2131755040;

	public static int STRING_7F100041 = 2131755073;

	public static int STRING_7F100021 = 2131755041;

	public static int STRING_7F100042 = 2131755074;

	public static int STRING_7F100022 = 2131755042;

	public static int STRING_7F100043 = 2131755075;

	public static int STRING_7F100023 = 2131755043;

	public static int STRING_7F100044 = 2131755076;

	public static int STRING_7F100024 = 2131755044;

	public static int STRING_7F100046 = 2131755078;

	public static int STRING_7F100025 = 2131755045;

	public static int STRING_7F100048 = 2131755080;

	public static int STRING_7F100029 = 2131755049;

	public static int STRING_7F100049 = 2131755081;

	public static int STRING_7F10002A = 2131755050;

	public static int STRING_7F100050 = 2131755088;

	public static int STRING_7F10002B = 2131755051;

	public static int STRING_7F100051 = 2131755089;

	public static int STRING_7F10002C = 2131755052;

	public static int STRING_7F100052 = 2131755090;

	public static int STRING_7F10002D = 2131755053;

	public static int STRING_7F100053 = 2131755091;

	public static int STRING_7F10002E = 2131755054;

	public static int STRING_7F100054 = 2131755092;

	public static int STRING_7F10002F = 2131755055;

	public static int STRING_7F100055 = 2131755093;

	public static int STRING_7F100030 = 2131755056;

	public static int STRING_7F100056 = 2131755094;

	public static int STRING_7F100031 = 2131755057;

	public static int STRING_7F100057 = 2131755095;

	public static int STRING_7F100032 = 2131755058;

	public static int STRING_7F100058 = 2131755096;

	public static int STRING_7F100033 = 2131755059;

	public static int STRING_7F100059 = 2131755097;

	public static int STRING_7F100034 = 2131755060;

	public static int STRING_7F10005A = 2131755098;

	public static int STRING_7F100035 = 2131755061;

	public static int STRING_7F10009B = 2131755163;

	public static int STRING_7F100036 = 2131755062;

	public static int STRING_7F100121 = 2131755297;

	public static int STRING_7F100039 = 2131755065;

	public static int STRING_7F10012B = 2131755307;

	public static int STRING_7F10003A = 2131755066;


	/**
	 * From here on every field reads R.string, so each value follows the resource table of the
	 * current build; this name matches ErrorCode.APP_PIN_REVOKED, whose numeric code is 1045.
	 */
	public static int APP_PIN_REVOKED = R.string.aera_app_pin_revoked;

	public static int ATTEMPTS_REMAINING = R.string.aera_attempts_remaining;

	public static int AUTH_TITLE = R.string.aera_auth_title;

	/**
	 * The name pairs with ErrorCode.BIOMETRIC_NOT_ENROLLED; the _SUGGESTION entry below is a
	 * separate resource, in the same reason and suggestion split that SdkError carries.
	 */
	public static int BIOMETRIC_NOT_ENROLLED = R.string.aera_biometric_not_enrolled;

	public static int BIOMETRIC_NOT_ENROLLED_SUGGESTION = R.string.aera_biometric_not_enrolled_suggestion;

	/**
	 * The biometric and fingerprint variants of the not-supported text are separate resources with
	 * distinct ids; only BIOMETRIC_NOT_SUPPORTED shares its name with an ErrorCode constant.
	 */
	public static int BIOMETRIC_NOT_SUPPORTED = R.string.aera_biometric_not_supported;

	public static int BIOMETRIC_NOT_SUPPORTED_SUGGESTION = R.string.aera_biometric_not_supported_suggestion;

	public static int CONFIRM_PIN_TITLE = R.string.aera_confirm_pin_title;

	public static int DEFAULT_MESSAGE = R.string.aera_default_message;

	public static int DEFAULT_TITLE = R.string.aera_default_title;

	/**
	 * Pairs by name with ErrorCode.DEVICE_NOT_SECURE, again with a separate suggestion resource.
	 */
	public static int DEVICE_NOT_SECURE = R.string.aera_device_not_secure;

	public static int DEVICE_NOT_SECURE_SUGGESTION = R.string.aera_device_not_secure_suggestion;

	public static int ENTER_PIN_SUBTITLE = R.string.aera_enter_pin_subtitle;

	public static int ENTER_PIN_TITLE = R.string.aera_enter_pin_title;

	/**
	 * errorKeyInvalidated and its detail read resources other than KEY_INVALIDATED and its title
	 * and message further down, so each has its own id and text despite the similar names.
	 */
	public static int errorKeyInvalidated = R.string.aera_error_key_invalidated;

	public static int errorKeyInvalidatedDetail = R.string.aera_error_key_invalidated_detail;

	public static int errorSigning = R.string.aera_error_signing;

	public static int errorSigningDetail = R.string.aera_error_signing_detail;

	public static int FAILED_TEXT = R.string.aera_failed_text;

	public static int FINGERPRINT_NOT_SUPPORTED = R.string.aera_fingerprint_not_supported;

	public static int FINGERPRINT_NOT_SUPPORTED_SUGGESTION = R.string.aera_fingerprint_not_supported_suggestion;

	public static int GENERAL_ERROR = R.string.aera_general_error;

	public static int GENERIC_ERROR_DETAIL = R.string.aera_generic_error_detail;

	public static int GENERIC_ERROR_MESSAGE = R.string.aera_generic_error_message;

	public static int IMPORT_FAILED = R.string.aera_import_failed;

	public static int IMPORT_RESPONSE_INVALID = R.string.aera_import_response_invalid;

	public static int INIT_FALLBACK_BUTTON = R.string.aera_init_fallback_button;

	public static int INIT_SIGNING_ERROR_MESSAGE = R.string.aera_init_signing_error_message;

	public static int INIT_SIGNING_ERROR_TITLE = R.string.aera_init_signing_error_title;

	public static int INITIAL_STATUS_TEXT = R.string.aera_initial_status_text;

	public static int INITIALIZATION_FAILED = R.string.aera_initialization_failed;

	/**
	 * The name matches ErrorCode.INVALID_START_URL, code 1034; unlike the error-code pairs above,
	 * no suggestion resource sits beside it.
	 */
	public static int INVALID_START_URL = R.string.aera_invalid_start_url;

	public static int INVALID_VARIANT = R.string.aera_invalid_variant;

	public static int KEY_INVALIDATED = R.string.aera_key_invalidated;

	public static int KEY_INVALIDATED_MESSAGE = R.string.aera_key_invalidated_message;

	public static int KEY_INVALIDATED_TITLE = R.string.aera_key_invalidated_title;

	public static int KEY_TYPE_NOT_ALLOWED = R.string.aera_key_type_not_allowed;

	public static int LOADING = R.string.aera_loading;

	/**
	 * Three network entries: a short title plus separate reason and suggestion texts. No ErrorCode
	 * shares the NETWORK_ERROR name, since the enum splits network failures into general, SSL and
	 * HTTP codes.
	 */
	public static int NETWORK_ERROR = R.string.aera_network_error;

	public static int NETWORK_ERROR_REASON = R.string.aera_network_error_reason;

	public static int NETWORK_ERROR_SUGGESTION = R.string.aera_network_error_suggestion;

	public static int NOT_COMPATIBLE_TITLE = R.string.aera_not_compatible_title;

	public static int NOT_INITIALIZED_SUGGESTION = R.string.aera_not_initialized_suggestion;

	/**
	 * PIN_MISMATCH, WEAK_PIN and WRONG_PIN each read their own resource, so the three texts can
	 * differ.
	 */
	public static int PIN_MISMATCH = R.string.aera_pin_mismatch;

	public static int PROCESSING = R.string.aera_processing;

	public static int PROMPT_COMPLETED = R.string.aera_prompt_completed;

	public static int PROMPT_DEFAULT = R.string.aera_prompt_default;

	public static int PROMPT_PREFER_BIOMETRIC = R.string.aera_prompt_prefer_biometric;

	/**
	 * promptAuth and promptSign read resources separate from the PROMPT_ entries above, so each
	 * has its own id.
	 */
	public static int promptAuth = R.string.aera_prompt_auth;

	public static int promptSign = R.string.aera_prompt_sign;

	public static int REGISTRATION_DESCRIPTION = R.string.aera_registration_description;

	public static int REINITIALIZE_SUGGESTION = R.string.aera_reinitialize_suggestion;

	public static int RETRY = R.string.aera_retry;

	public static int SENDING = R.string.aera_sending;

	public static int SIGN_DESCRIPTION = R.string.aera_sign_description;

	public static int SIGN_FALLBACK_BUTTON = R.string.aera_sign_fallback_button;

	public static int SIGN_PIN_TITLE = R.string.aera_sign_pin_title;

	public static int SIGNING_FAILED = R.string.aera_signing_failed;

	public static int SIGNING_UNAVAILABLE = R.string.aera_signing_unavailable;

	public static int STRING_Q = R.string.aera_string_q;

	public static int STRING_UPPER_J = R.string.aera_string_upper_j;

	public static int STRING_UPPER_T = R.string.aera_string_upper_t;

	public static int STRING_UPPER_V = R.string.aera_string_upper_v;

	public static int SUCCESS_TEXT = R.string.aera_success_text;

	public static int TRY_AGAIN = R.string.aera_try_again;

	public static int WEAK_PIN = R.string.aera_weak_pin;

	/**
	 * Last entry; a new string resource is reachable through this class only after a matching
	 * field is added here.
	 */
	public static int WRONG_PIN = R.string.aera_wrong_pin;
}
