/*
 * Turns a byte array into an uppercase hexadecimal string, two characters per byte, high nibble
 * first.
 */
package de.calbezo.core.api;

final class HexEncoder
{
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    static String toHex(byte[] bytes)
    {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++)
        {
            // Masking keeps indexes in 0..15, e.g. byte -1 becomes 255, giving "FF".
            int b = bytes[i] & 0xff;
            chars[i * 2] = HEX_DIGITS[b >>> 4];
            chars[i * 2 + 1] = HEX_DIGITS[b & 0xf];
        }
        return new String(chars);
    }
}
