/*
 * hexdigest hashes the text's UTF-8 bytes and prints each byte as two hex digits. hexdigest16
 * keeps characters 8 through 23 of that result.
 */
package com.sina.pas.common;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Lowercase hex MD5 digests: 32 characters, or the middle 16 of them.
 */
public class MD5 {

    public static String hexdigest(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking with 0xff turns a negative byte such as -1 into 255, printed as ff,
                // rather than a sign-extended value.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Both failures become unchecked exceptions, since every Java platform must offer MD5
            // and UTF-8.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hexdigest16(String text) {
        return hexdigest(text).substring(8, 24);
    }
}
