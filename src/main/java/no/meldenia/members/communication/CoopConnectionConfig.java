/*
 * Supplies the settings the HTTP executor reads: host, user agent, JSON content type, timeouts and
 * default headers. Instances come only from createDefault, which sets the response timeout to 25.
 * The token and device locale are read each time headers are built, so a token saved after login
 * or re-authentication goes out with the next headers built.
 */
package no.meldenia.members.communication;

import android.support.annotation.NonNull;

import com.tortevio.aquarius_http.config.HttpConnectionConfig;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import no.meldenia.members.login.auth.AuthPersistor;
import no.meldenia.members.utils.CoopLogger;

import okhttp3.MediaType;

public class CoopConnectionConfig implements HttpConnectionConfig {
	private static final MediaType MEDIATYPE_JSON = MediaType.parse("application/json; charset=utf-8");
	private final CoopLogger logger = new CoopLogger();
	private final AuthPersistor authPersistor;
	private final int responseTimeoutSeconds;

	private CoopConnectionConfig(int responseTimeoutSeconds, AuthPersistor authPersistor) {
		this.authPersistor = authPersistor;
		this.responseTimeoutSeconds = responseTimeoutSeconds;
	}

	public static HttpConnectionConfig createDefault(AuthPersistor authPersistor) {
		return new CoopConnectionConfig(25, authPersistor);
	}

	@Override
	public String getUserAgent() {
		return UserAgent.getUserAgent();
	}

	@NonNull
	@Override
	public String getContentType() {
		return MEDIATYPE_JSON.toString();
	}

	@Override
	public Map<String, String> getDefaultHeaders() {
		// A new map per call keeps headers from leaking between requests and picks up the token as
		// it is now.
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json;charset=UTF-8");
		addTokenHeader(headers);
		addLocaleHeader(headers);

		return headers;
	}

	@Override
	public String getLogTag() {
		return logger.getLogTag();
	}

	private void addTokenHeader(Map<String, String> headers) {
		String token = getToken();
		// With no stored token, X-Token is left out and the request goes out without it.
		if (token != null) {
			headers.put("X-Token", token);
		}
	}

	private String getToken() {
		return authPersistor.getToken();
	}

	private void addLocaleHeader(Map<String, String> headers) {
		String locale = getLocale();
		if (locale != null) {
			headers.put("X-GLTLocale", locale);
		}
	}

	private String getLocale() {
		Locale locale = Locale.getDefault();
		// Language and country are joined by an underscore, so Norwegian Bokmål in Norway gives
		// "nb_NO", and an empty country gives "nb_".
		return String.format("%s_%s", locale.getLanguage(), locale.getCountry());
	}

	@Override
	public int getConnectionResponseTimeout() {
		return responseTimeoutSeconds;
	}

	@Override
	public int getConnectTimeout() {
		return 10;
	}

	@Override
	public String getHost() {
		// When the "members.server" system property is set, it replaces the default host.
		return System.getProperty("members.server", "https://cdcapp.meldenia.no");
	}
}
