/*
 * Hashes a string's UTF-8 bytes with SHA-1 into a 40-character lowercase hex string, or returns
 * null if the algorithm is unavailable.
 */
package org.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtils {
    public static String sha1(String data) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            final byte[] bytes = md.digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (final byte b : bytes) {
                // Masking with 0xff turns negative bytes into 0–255. A value below 16 yields a
                // single digit, so a zero is prepended; for example, byte 0x0A becomes "0a".
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    sb.append("0");
                }
                sb.append(temp);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

}
