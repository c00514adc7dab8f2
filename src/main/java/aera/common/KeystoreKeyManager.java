/*
 * Manages Android Keystore keys stored under fixed aliases: a base key pair, optional L1, L2 and
 * L3 keys chosen by authentication mode and biometric availability, and a separate message key.
 * The generate methods write their results into a CryptoSession under integer slots, including an
 * expiry level at -7 and a keygen duration at -15. The check methods later test whether the
 * aliases needed for a mode are usable. They return numeric codes in which a helper's status is
 * scaled by a factor that marks which check failed. deleteKeys wipes the stored state and the key
 * hierarchy.
 */
package aera.common;

import core.AuthSettings;
import core.CryptoSession;

import aera.auth.AuthenticationMode;

import app.logging.ExpiryPolicy;
import app.logging.KeyResult;
import app.logging.Logger;
import app.logging.LoggerFactory;

import android.os.Build;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

public class KeystoreKeyManager
{
	public final Logger log = LoggerFactory.getLogger(this.getClass());

	/**
	 * Keystore aliases shared by generation, checking and deletion; keys made under an earlier
	 * value of one of these are no longer found by the checks or removed by deleteKeys.
	 */
	public static String l1BioKeyAlias = "sdkcore_l1bio";
	public static String l2KeyAlias = "sdkcore_l2";
	public static String l3KeyAlias = "sdkcore_l3";
	public static String baseKeyAlias = "sdkcore_base";
	public static String wrapKeyAlias = "sdkcore_wrap";
	public static String msgKeyAlias = "sdkcore_msg";
	public static String symKeyAlias = "sdkcore_symkey";
	public static String encKeyAlias = "sdkEnc";

	/**
	 * Persisted state: checkCurrentKeys reads the compat report, mode code and token from it, and
	 * deleteKeys clears it.
	 */
	public final StateStore settings;

	public KeystoreKeyManager(StateStore settings)
	{
		this.settings = settings;
	}
	
	public void deleteKeys()
	{
		// Settings are cleared before the keystore is opened, so they are wiped even when loading
		// fails and the method returns early.
		settings.clear();
		KeyStore keyStore = null;
		try
		{
			keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);
		}
		catch (Exception e)
		{
			return;
		}
		// Each alias is deleted in its own try block, so a failure is only logged and the
		// remaining deletions still run.
		try
		{
			keyStore.deleteEntry(l1BioKeyAlias);
			log.debug("Deleted L1");
		}
		catch (Exception e)
		{
			log.debug("Failed to delete L1 key: " + e.toString());
		}
		try
		{
			keyStore.deleteEntry(l2KeyAlias);
			log.debug("Deleted L2");
		}
		catch (Exception e)
		{
			log.debug("Failed to delete L2 key: " + e.toString());
		}
		try
		{
			keyStore.deleteEntry(l3KeyAlias);
			log.debug("Deleted L3");
		}
		catch (Exception e)
		{
			log.debug("Failed to delete L3 key: " + e.toString());
		}
		try
		{
			keyStore.deleteEntry(baseKeyAlias);
		}
		catch (Exception e)
		{
			log.debug("Failed to delete b key: " + e.toString());
		}
		try
		{
			keyStore.deleteEntry(msgKeyAlias);
		}
		catch (Exception e)
		{
			log.debug("Failed to delete bc key: " + e.toString());
		}
	}

	public CryptoSession generateMessageKey(AuthSettings authSettings, byte[] challenge, byte[] signature) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException
	{
		CryptoSession mcs = new CryptoSession();
		AttestedKeyGenerator ak = new AttestedKeyGenerator();
		long startTime = System.currentTimeMillis();
		AesGcmCipher aeads = new AesGcmCipher();
		// Creates the AES key under encKeyAlias, then the RSA message key pair, whose outputs are
		// recorded in the returned session.
		aeads.generateKey(1, encKeyAlias, null);
		ak.generateRsaKeyPair(msgKeyAlias, mcs, challenge);
		return mcs;
	}

	public void generateKeyHierarchy(AuthenticationMode authMode, AuthSettings authSettings, CryptoSession mcs, byte[] challenge, byte[] signature) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException
	{
		AttestedKeyGenerator ak = new AttestedKeyGenerator();
		
		// Set when no L1 key is created
		boolean skipBio = false;
		
		// The base key pair is generated first in every mode; the last flag is true only for the
		// biometric-or-app-PIN mode.
		ak.generateBaseKeyPair(baseKeyAlias, mcs, challenge, signature, false, AuthenticationMode.RequireBiometricOrAppPinAuthentication.equals(authMode));
		log.debug("base done");
		// Timing starts after the base key, so the duration stored at -15 excludes it.
		long startTime = System.currentTimeMillis();
		mcs.putBytes(16, KeyStoreHelper.getPublicKey(baseKeyAlias).getEncoded());
		mcs.putByte(18, (byte) 1);
		// Expiry level starts at 1 and drops to 0 when no L1 key is made; the L3 and L2 steps
		// below may then raise it to 3 or 2.
		int expiry = 1;
		
		if (AuthenticationMode.RequireBiometricOrAppPinAuthentication.equals(authMode))
		{
			log.debug("Generating sober L3 key");
			// In this mode L3 is created into a throwaway session with a retry count of 1, so its
			// outputs never reach mcs.
			ak.createL3Key(l3KeyAlias, new CryptoSession(), challenge, signature, 1);
		}
		
		// Read after the base and L3 steps; it decides whether the biometric-or-app-PIN mode also
		// gets an L1 key.
		boolean appPP = mcs.containsKey(-20);
		
		// PreferBiometric never gets L1 here. For example, DualMode with biometrics creates L1 and
		// keeps expiry 1 through the later steps.
		if (authSettings.hasBiometrics() && (AuthenticationMode.RequireBiometricAuthentication.equals(authMode) || (AuthenticationMode.RequireBiometricOrAppPinAuthentication.equals(authMode) && appPP) || AuthenticationMode.DualModeAuthentication.equals(authMode)))
		{
			long l1Start = System.currentTimeMillis();
			ak.createL1Key(l1BioKeyAlias, mcs, challenge, signature, true);
			log.debug("L1 keygen in " + (System.currentTimeMillis() - l1Start) + "ms");
		}
		else
		{
			expiry = 0;
			skipBio = true;
		}
		// Retry count for L3 creation is 2, or 30 when the device model name contains "pixel 4" in
		// any letter case.
		int retries = 2;
		if (Build.MODEL.toLowerCase().contains("pixel 4"))
			retries = 30;
		if (AuthenticationMode.RequireSecureLockScreenAuthentication.equals(authMode))
		{
			long l3Start = System.currentTimeMillis();
			ak.createL3Key(l3KeyAlias, mcs, challenge, signature, retries);
			log.debug("L3 keygen in " + (System.currentTimeMillis() - l3Start) + "ms");
			expiry = 3;
		}
		else if (AuthenticationMode.DualModeAuthentication.equals(authMode) || AuthenticationMode.PreferBiometricAuthentication.equals(authMode))
		{
			long l3Start = System.currentTimeMillis();
			ak.createL3Key(l3KeyAlias, mcs, challenge, signature, retries);
			log.debug("L3 keygen in " + (System.currentTimeMillis() - l3Start) + "ms");
			// This only changes the level when no L1 key exists; with L1 it stays 1.
			if (expiry == 0)
				expiry = 3;
			if (authSettings.hasBiometrics())
			{
				long l2Start = System.currentTimeMillis();
				ak.createL2Key(l2KeyAlias, mcs, challenge, signature, skipBio);
				log.debug("L2 keygen in " + (System.currentTimeMillis() - l2Start) + "ms");
				// Worked example: PreferBiometric with biometrics skips L1 (0), then L3 sets 3,
				// then L2 sets 2.
				if (expiry == 3)
					expiry = 2;
			}
		}
		mcs.putInt(-7, expiry);
		long elapsedTime = System.currentTimeMillis() - startTime;
		log.debug("Keygen in " + elapsedTime + "ms");
		mcs.putLong(-15, elapsedTime);
	}

	public void generateL1Key(CryptoSession mcs, byte[] challenge, byte[] signature) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException
	{
		long startTime = System.currentTimeMillis();
		AttestedKeyGenerator ak = new AttestedKeyGenerator();
		ak.createL1Key(l1BioKeyAlias, mcs, challenge, signature, true);
		// A standalone L1 records expiry 1 and its own duration, overwriting whatever -7 and -15
		// held before.
		mcs.putInt(-7, 1);
		long elapsedTime = System.currentTimeMillis() - startTime;
		log.debug("L1 keygen in " + elapsedTime + "ms");
		mcs.putLong(-15, elapsedTime);
	}

	public KeyResult checkCurrentKeys()
	{
		// Reads the compat report, mode code and token from persisted settings and passes them to
		// checkKeys.
		return checkKeys(AuthSettings.fromValue(settings.getCompatReport()), AuthenticationMode.fromCode(settings.getAuthModeCode()), settings.getToken());
	}

	public KeyResult checkKeys(AuthSettings authSettings, AuthenticationMode auth, String policy)
	{
		// Null inputs return codes 1 and 2 before any keystore access.
		if (authSettings == null)
			return new KeyResult(1);
		if (auth == null)
			return new KeyResult(2);
		try
		{
			KeyResult result = KeyStoreHelper.checkKeyStatus(baseKeyAlias);
			int code = result.getValue();
			// A base key failure is reported as its status times 3, so status 2 becomes 6; the
			// later multipliers 4, 5, 6, 8 and 9 mark which key failed.
			if (code != 0)
				return result.withValue(code * 3);
			if (AuthenticationMode.RequireBiometricOrAppPinAuthentication.equals(auth))
			{
				boolean hasApp = false;
				boolean skipBioFill = false;
				if (policy != null)
				{
					PolicyRecord pr = ExpiryPolicy.parse(policy);
					// Policy app level 1 selects the L3-first path; with a null policy the method
					// goes straight to the L1 check.
					if (pr.getAppLevel() == 1)
						hasApp = true;
					if (pr.getAppNoBiometricLevel() == 1)
						skipBioFill = true;
				}
				log.debug("hasApp:" + hasApp + ", skipBioFlag:" + skipBioFill);
				if (hasApp)
				{
					result = KeyStoreHelper.checkKeyStatus(l3KeyAlias);
					code = result.getValue();
					if (code != 0)
					{
						// L1 is the fallback when L3 is unusable; the method fails only if both
						// fail, returning L1's status times 4.
						result = KeyStoreHelper.checkKeyStatus(l1BioKeyAlias);
						code = result.getValue();
						if (code != 0)
							return result.withValue(code * 4);
					}
				}
				else
				{
					result = KeyStoreHelper.checkKeyStatus(l1BioKeyAlias);
					code = result.getValue();
					if (code != 0)
						return result.withValue(code * 5);
				}
				// This mode always returns here, so the biometric checks below never apply to it.
				return new KeyResult(0);
			}
			// Modes not matched below, such as secure lock screen with biometrics, pass on the
			// base key alone.
			if (authSettings.hasBiometrics())
			{
				// Bio is valid with L1
				if (AuthenticationMode.RequireBiometricAuthentication.equals(auth))
				{
					result = KeyStoreHelper.checkKeyStatus(l1BioKeyAlias);
					code = result.getValue();
					if (code != 0)
						return result.withValue(code * 6);
				}
				// L2 key is optional for PreferBio
				if (AuthenticationMode.PreferBiometricAuthentication.equals(auth) || AuthenticationMode.DualModeAuthentication.equals(auth))
				{
					result = KeyStoreHelper.checkKeyStatus(l2KeyAlias);
					code = result.getValue();
					if (code != 0)
					{
						// L3 stands in for a missing L2; when both fail, only L3's status is
						// reported, times 9.
						result = KeyStoreHelper.checkKeyStatus(l3KeyAlias);
						code = result.getValue();
						if (code != 0)
							return result.withValue(code * 9);
					}
				}
			}
			else
			{
				// Without biometrics, every mode that reaches this point, RequireBiometric
				// included, needs L3.
				result = KeyStoreHelper.checkKeyStatus(l3KeyAlias);
				code = result.getValue();
				if (code != 0)
					return result.withValue(code * 8);
			}
		}
		catch (Exception e)
		{
			log.debug("Failed while checking for keysPresent: " + e.getMessage());
			// Any exception becomes code 10 and carries the exception.
			return new KeyResult(10, e);
		}
		return new KeyResult(0, null);
	}
	
	/**
	 * Unlike checkKeys, this never checks the base key and returns bare ints.
	 */
	public int checkKeysPresentForBio(AuthSettings authSettings, AuthenticationMode auth, String policy)
	{
		if (authSettings == null)
			return 1;
		if (auth == null)
			return 2;
		try
		{
			if (AuthenticationMode.RequireBiometricOrAppPinAuthentication.equals(auth))
			{
				boolean skipBioFill = false;
				if (policy != null)
				{
					PolicyRecord pr = ExpiryPolicy.parse(policy);
					if (pr.getAppNoBiometricLevel() == 1)
						skipBioFill = true;
				}
				// With no biometrics, or a policy app-no-biometric level of 1, this mode returns 3
				// without reading the keystore.
				if (authSettings.hasBiometrics() && !skipBioFill)
				{
					int code = KeyStoreHelper.checkKeyStatus(l1BioKeyAlias).getValue();
					if (code != 0)
						return code * 4;
					return 0;
				}
				return 3;
			}
			if (authSettings.hasBiometrics())
			{
				if (AuthenticationMode.RequireBiometricAuthentication.equals(auth))
				{
					int code = KeyStoreHelper.checkKeyStatus(l1BioKeyAlias).getValue();
					if (code != 0)
						return code * 5;
					return 0;
				}
				if (AuthenticationMode.PreferBiometricAuthentication.equals(auth) || AuthenticationMode.DualModeAuthentication.equals(auth))
				{
					int code = KeyStoreHelper.checkKeyStatus(l2KeyAlias).getValue();
					if (code != 0)
					{
						code = KeyStoreHelper.checkKeyStatus(l3KeyAlias).getValue();
						// If both L2 and L3 fail, the result is a fixed 9, whatever L3's status
						// was.
						if (code != 0)
							return 3 * 3;
					}
					return 0;
				}
				// Other modes with biometrics report 0; any mode without biometrics reports 7.
				return 0;
			}
			return 7;
		}
		catch (Exception e)
		{
			log.debug("Failed while checking for keysPresentForBio: " + e.getMessage());
			return 10;
		}
	}
}
