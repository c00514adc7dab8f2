/*
 * Builds the executor for app requests: CoopRequestExecutor, which re-authenticates, over the
 * default connection config.
 */
package no.meldenia.members.communication;

import android.content.Context;

import com.tortevio.aquarius_http.RequestExecutor;

import no.meldenia.members.login.auth.AuthPersistor;

public class RequestExecutorFactory {
	public static RequestExecutor createExecutor(AuthPersistor authPersistor, Context context) {
		// The config reads tokens from this AuthPersistor, while the executor creates its own from
		// the context.
		return new CoopRequestExecutor(CoopConnectionConfig.createDefault(authPersistor), context);
	}
}
