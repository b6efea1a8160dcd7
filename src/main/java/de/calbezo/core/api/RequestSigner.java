/*
 * Builds a time-based signature: the current time, formatted to the minute in GMT, is joined with
 * a name string and a salt and hashed with SHA-256 into a hex string.
 */
package de.calbezo.core.api;

import android.os.Build;

import de.calbezo.core.base.AppLog;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class RequestSigner {

	public static final String APP_NAME = "brightsaver";
	private static final String SECRET_SALT = "YOUR_SIGNING_SALT";

	/**
	 * Passes a fixed key string as the appName argument and uses the current time.
	 */
	public static String currentSignature() {
		return signWithTime("YOUR_API_KEY", System.currentTimeMillis());
	}

	static String signWithTime(String appName, long time) {
		// The 12-character pattern is day, month, four-digit year, hour 00–23 and minute, so all
		// calls within the same GMT minute give the same signature.
		SimpleDateFormat format = new SimpleDateFormat("ddMMyyyyHHmm");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sha256Hex(format.format(new Date(time)) + appName + SECRET_SALT);
	}

	static String sha256Hex(String input) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			// the encoding of the string should be UTF-8
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				digest.update(input.getBytes(StandardCharsets.UTF_8));
			} else {
				digest.update(input.getBytes("UTF-8"));
			}
			// HexEncoder encodes the 32-byte SHA-256 digest.
			return HexEncoder.toHex(digest.digest());
		} catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
			AppLog.logException(e);
		}
		// Returns null when hashing fails, after logging the exception.
		return null;
	}
}
