/*
 * Checks whether the device can create keys by generating a throwaway key under the alias "test",
 * with the key type chosen from the authentication mode. Success runs onSuccess. Any Throwable,
 * including Errors, becomes a NOT_COMPATIBLE SdkError, which is submitted to ErrorReporter with
 * the settings and then passed to onError, so the caller never sees an exception from this method.
 */
package aera.common;

import core.AttestationException;
import core.AuthSettings;
import core.CryptoSession;

import aera.auth.SdkError;
import aera.auth.AuthenticationMode;
import aera.auth.ErrorCode;
import aera.auth.KeyGenMode;
import aera.auth.StringIds;

import app.logging.Logger;
import app.logging.LoggerFactory;

import android.content.Context;
import android.provider.Settings;

public class KeygenCompatibilityTester {
    public static Logger logger = LoggerFactory.getLogger(KeygenCompatibilityTester.class);

    public void testKeyGeneration(final Context context, AuthenticationMode authMode, final AuthSettings authSettings, KeyGenMode keyGen, final Runnable onSuccess, final Callback onError) {
		try {
			CryptoSession session = new CryptoSession();
			long start = System.currentTimeMillis();
	        // ANDROID_ID feeds the key creation as ISO-8859-1 bytes. If it is null, getBytes
	        // throws, and the Throwable branch reports incompatibility.
	        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			final int publicKeyLength = 20;
		    byte[] publicKey = new byte[publicKeyLength];
			String alias = "test";
			// DualModeAuthentication and RequireBiometricAuthentication use createL1Key; every
			// other mode uses createL3Key.
			if (authMode.equals(AuthenticationMode.DualModeAuthentication) || authMode.equals(AuthenticationMode.RequireBiometricAuthentication))
				new AttestedKeyGenerator().createL1Key(alias, session, deviceId.getBytes("ISO-8859-1"), publicKey, false);
			else
				new AttestedKeyGenerator().createL3Key(alias, session, deviceId.getBytes("ISO-8859-1"), publicKey, 1);
			logger.debug("Test keygen ok in " + (System.currentTimeMillis() - start) + "ms");
			onSuccess.run();
		} catch (final AttestationException e) {
			logger.debug("Failed", e);
            SdkError error = new SdkError(ErrorCode.NOT_COMPATIBLE, context.getString(StringIds.NOT_COMPATIBLE_TITLE), "", e.getMessage());
            // The cause is reported when present, so the submitted report carries the underlying
            // exception rather than its AttestationException wrapper.
            ErrorReporter.submitCompatError(context, authMode, authSettings, error, e.getCause() != null ? e.getCause() : e);
            onError.apply(error);
		} catch (final Throwable e) {
			logger.debug("Failed", e);
            SdkError error = new SdkError(ErrorCode.NOT_COMPATIBLE, context.getString(StringIds.NOT_COMPATIBLE_TITLE), "", e.getMessage());
            ErrorReporter.submitCompatError(context, authMode, authSettings, error, e);
            onError.apply(error);
		}
	}
}
