/*
 * String helpers: an emptiness test that treats null and "" alike, and the MD5 hex digest that
 * FileCache uses for cache file names.
 */
package com.tencent.imur.survey.utils;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtil {

    private static final String TAG = "StringUtil";

    public static boolean strIsEmpty(String str) {
        try {
            if (null == str || str.equals("")) {
                return true;
            }
        } catch (Exception E) {
            Log.e(TAG, E.getMessage());
        }
        return  false;
    }

    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset. Each digest byte is masked to 0–255 and
            // written as two lowercase hex digits, giving 32 characters; for example byte -1
            // becomes "ff".
            byte[] messageDigest = digest.digest(s.getBytes());

            StringBuilder sb = new StringBuilder();
            for (byte b : messageDigest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
