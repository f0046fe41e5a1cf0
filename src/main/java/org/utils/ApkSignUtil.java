/*
 * Reads the app's own package signatures through PackageManager and returns the first one as a
 * string. getSignature relies on getRawSignature for the array, and getMessageDigest separately
 * turns any byte array into a two-characters-per-byte MD5 string.
 */
package org.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class ApkSignUtil {
    /**
     * 返回第一个签名的字符串形式
     */
    public static String getSignature(Context context) {
        Signature[] sig = getRawSignature(context);
        // Assumes getRawSignature returned at least one signature, since element 0 is read without
        // a check.
        return sig[0].toCharsString();
    }

    /**
     * 获取当前签名
     */
    private static Signature[] getRawSignature(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (pi != null) {
                return pi.signatures;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Reached when the lookup throws NameNotFoundException or yields a null PackageInfo.
        return null;
    }

    private static String getMessageDigest(byte[] data) {
        char[] hexDigits = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 97, 98, 99, 100, 101, 102};
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(data);
            byte[] digest = md5.digest();
            char[] hexChars = new char[2 * digest.length];
            int i = 0;
            byte[] digestBytes = digest;
            int length = digestBytes.length;
            for (int j = 0; j < length; j++) {
                // Each digest byte fills two slots in hexDigits order, high nibble first. For
                // example, byte 0xA7 arrives as n = -89. n >>> 4 still carries the sign bits, so
                // the mask with 0xF leaves 10 for the first slot, and n & 0xF gives 7 for the
                // second. A 16-byte MD5 digest fills 32 chars.
                int n = digestBytes[j];
                int next = i + 1;
                hexChars[i] = hexDigits[(0xF & n >>> 4)];
                i = next + 1;
                hexChars[next] = hexDigits[(n & 0xF)];
            }
            String str = new String(hexChars);
            return str;
        } catch (Exception e) {
        }
        return "";
    }

}
