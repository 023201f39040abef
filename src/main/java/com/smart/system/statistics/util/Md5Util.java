/*
 * Hashes strings or bytes with MD5 and renders the digest as lowercase hex, using one
 * MessageDigest made in the static initializer and shared by every caller. md5 is synchronized
 * because calls to update and digest on that shared instance must not interleave across threads.
 * digest also resets the instance for the next call. Failures are printed and return null.
 */
package com.smart.system.statistics.util;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    private static char[] hexChars = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};

    private static MessageDigest digest = null;
    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.e("MD5Util", "MD5FileUtil messagedigest initialize failed");
            e.printStackTrace();
        }
    }
    public static String md5Hex(String input) {
        String hex = null;
        try {
            hex = md5(input.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hex;
    }

    public static synchronized String  md5(byte[] bytes) {
        String hex = null;
        try {
            digest.update(bytes);
            hex = toHexString(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return hex;
    }

    private static String toHex(byte[] b, int offset, int length){
        StringBuffer sb = new StringBuffer(length * 2);
        // 把摘要转换成十六进制的字符串形式
        for (int i = offset; i < offset + length; i++) {
            // Each byte yields two hex digits, high nibble first: byte 0xA7 gives a, then 7.
            sb.append(hexChars[(b[i] & 0xF0) >> 4]);
            sb.append(hexChars[b[i] & 0x0F]);
        }
        return sb.toString();
      }
    
    private static String toHexString(byte[] b) {
        return toHex(b, 0, b.length);
    }

}
