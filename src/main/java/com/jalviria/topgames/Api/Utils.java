/*
 * Holds a static helper that writes a string's MD5 digest as hex.
 */
package com.jalviria.topgames.Api;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

    /**
     * MD5 of pText's UTF-8 bytes as 32 lower-case hex digits.
     */
    public static String md5(String pText) {
        byte[] digest;
        try {
            // A null pText throws NullPointerException at getBytes. Encoding as UTF-8 gives the
            // same digest on every device.
            digest = MessageDigest.getInstance("MD5").digest(pText.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android runtime provides MD5.
            throw new IllegalStateException(e);
        }
        // The 16 digest bytes give two digits each, 32 characters.
        StringBuilder hex = new StringBuilder(32);
        for (byte b : digest) {
            // The high nibble goes first. For example, byte 0x0a gives "0a" and keeps its leading
            // zero. The & 0xf also drops the sign bits of a negative byte, so 0xff gives "ff".
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
