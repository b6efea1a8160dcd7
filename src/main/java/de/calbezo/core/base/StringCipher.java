/*
 * Encrypts and decrypts strings with AES/CBC using a key made from the Android ID, keeping lengths
 * in preferences so decryption can size its buffer and trim the result. Each encrypt writes the
 * ciphertext and original lengths under the caller's keys and decrypt reads them back, so a value
 * must be decrypted with the same keys and preferences name, and a later encrypt under those keys
 * replaces the lengths. When the cipher throws, both directions fall back to a Base64 scheme, then
 * to INVALID_VALUE.
 */
package de.calbezo.core.base;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * If you get the INVALID string back, better not encrypt the string at all.
 */
public final class StringCipher {

    public static final String INVALID_VALUE = "INVALID";

    /**
     * Passes a null preferences name on to Prefs.
     */
    public static String encrypt(final String in, String prefsLengthPrefKey, String prefsEncryptedPrefKey) {
        return encrypt(in, null, prefsLengthPrefKey, prefsEncryptedPrefKey);
    }

    public static String decrypt(final String in, String prefsLengthPrefKey, String prefsEncryptedPrefKey) {
        return decrypt(in, null, prefsLengthPrefKey, prefsEncryptedPrefKey);
    }

    @SuppressLint("CommitPrefEdits")
    public static String encrypt(final String in, String prefsName, String prefsLengthPrefKey, String prefsEncryptedPrefKey) {
        if (in == null) {
            return null;
        }
        try {
            // Get the cipher
            Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);

            // Do the encryption
            byte[] inbuf = in.getBytes();
            // The buffer is sized for padding, and len adds the bytes from update and doFinal; for
            // example 5 input bytes give 16 output bytes.
            byte[] outbuf = new byte[cipher.getOutputSize(inbuf.length)];
            int len = cipher.update(inbuf, 0, inbuf.length, outbuf, 0);
            len += cipher.doFinal(outbuf, len);

            // save the len so we can remove the padding bits on decrypt
            Prefs.getEditor(prefsName)
                    .putInt(prefsEncryptedPrefKey, len)
                    .putInt(prefsLengthPrefKey, in.length())
                    .commit();
            // The whole buffer is encoded, and Base64.DEFAULT inserts line breaks in the output.
            return Base64.encodeToString(outbuf, Base64.DEFAULT);

        } catch (Exception e) {
            AppLog.logException(e);
            // Fallback joins the key characters with the Base64 of the input and encodes the whole
            // again; decrypt's fallback drops that many key characters to reverse it.
            try {
                // If that fails, fall back to a much more obvious encoding
                return Base64.encodeToString((new String(getKey()) + Base64.encodeToString(in.getBytes(), Base64.DEFAULT)).getBytes(), Base64.DEFAULT);
            } catch (Exception e2) {
                AppLog.logException(e2);
            }
            return INVALID_VALUE;
        }
    }

    public static String decrypt(final String in, String prefsName, String prefsLengthPrefKey, String prefsEncryptedPrefKey) {
        if (in == null) {
            return null;
        }
        try {
            // Get the cipher
            Cipher cipher = getCipher(Cipher.DECRYPT_MODE);

            // Do the decryption
            byte[] inbuf = Base64.decode(in, Base64.DEFAULT);
            // Buffer and update use the stored ciphertext length, not the decoded length, so a
            // string not written under these keys decrypts wrongly or throws.
            byte[] outbuf = new byte[cipher.getOutputSize(Prefs.getPrefs(prefsName).getInt(prefsEncryptedPrefKey, 0))];
            cipher.doFinal(outbuf, cipher.update(inbuf, 0, Prefs.getPrefs(prefsName).getInt(prefsEncryptedPrefKey, 0), outbuf, 0));

            // Cutting to the stored original character count removes the buffer's unused trailing
            // bytes.
            return new String(outbuf).substring(0, Prefs.getPrefs(prefsName).getInt(prefsLengthPrefKey, 0));

        } catch (Exception e) {
            AppLog.logException(e);
            try {
                // Reverses the encrypt fallback: decode, skip getKey().length characters, decode
                // the rest.
                return new String(Base64.decode((new String(Base64.decode(in, Base64.DEFAULT))).substring(getKey().length), Base64.DEFAULT));
            } catch (Exception e2) {
                AppLog.logException(e2);
            }
            return INVALID_VALUE;
        }
    }

    /**
     * Key and IV both come from getKey, so each call builds the same cipher setup on a given
     * device.
     */
    public static Cipher getCipher(int mode) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        Cipher cipher;
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKey key = new SecretKeySpec(getKey(), "AES");
        AlgorithmParameterSpec paramSpec = new IvParameterSpec(getKey());
        cipher.init(mode, key, paramSpec);
        return cipher;
    }

    /**
     * Base64-encodes the Android ID, drops its last three characters, then keeps the last 16 or
     * pads on the left with X; a 10-character result becomes six X's followed by those 10.
     */
    public static byte[] getKey() {
        // AES needs a key of exactly 16 bytes
        StringBuilder key = new StringBuilder(Base64.encodeToString(AppInfo.getAndroidId().getBytes(), Base64.DEFAULT));
        key = new StringBuilder(key.substring(0, key.length() - 3));
        if (key.length() > 16) {
            key = new StringBuilder(key.substring(key.length() - 16));
        } else {
            while (key.length() < 16) {
                key.insert(0, "X");
            }
        }
        return key.toString().getBytes();
    }

}
