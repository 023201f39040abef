/*
 * Computes lowercase hexadecimal MD5 digests of files, byte arrays and UTF-8 strings with one
 * shared MessageDigest, and compares them against expected digests. The synchronized File and
 * byte[] overloads keep concurrent callers from interleaving updates on that shared digest; the
 * String overload and all three compare methods route through them. Errors caught while hashing
 * make the method return null, which the compare methods treat as a mismatch.
 */
package com.evbeto.appupgrade.sdk.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    private final static String TAG = "MD5Util";

    /**
     * Indexed by a 4-bit value from 0 to 15, giving its lowercase hex character.
     */
    private static char hexDigits[] =
            {'0', '1', '2', '3', '4', '5', '6', '7',
                    '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Shared by every hashing call; digest() resets it after each finished hash, so it can be
     * reused.
     */
    private static MessageDigest messagedigest = null;

    private static final int BUFFER_SIZE = 4096;

    static {
        try {
            messagedigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException nsaex) {
            Log.e(TAG, "MD5FileUtil messagedigest initialize failed");
            nsaex.printStackTrace();
        }
    }

    private static String bufferToHex(byte bytes[]) {
        return bufferToHex(bytes, 0, bytes.length);
    }


    private static String bufferToHex(byte bytes[], int offset, int length) {
        StringBuffer stringbuffer = new StringBuffer(2 * length);
        int end = offset + length;
        for (int i = offset; i < end; i++) {
            // Masking before shifting keeps the index in 0..15 even though bytes are signed. For
            // 0xA3 (-93), the high nibble 10 gives 'a' and the low nibble 3 gives '3', so the pair
            // is "a3". A 16-byte digest becomes 32 characters.
            char c0 = hexDigits[(bytes[i] & 0xf0) >> 4];
            char c1 = hexDigits[bytes[i] & 0xf];
            stringbuffer.append(c0);
            stringbuffer.append(c1);
        }
        return stringbuffer.toString();
    }

    public static boolean compareMD5Bytes(String baseMd5, byte[] bytes) {
        boolean result = false;
        if (TextUtils.isEmpty(baseMd5)) {
            Log.d(TAG, "baseMd5 is empty");
        } else if (bytes != null) {
            String calcMd5 = getMD5String(bytes);
            // The comparison ignores case, so an uppercase expected digest still matches the
            // lowercase output.
            result = baseMd5.equalsIgnoreCase(calcMd5);
        } else {
            Log.d(TAG, "bytes is null");
        }
        return result;
    }

	public static boolean compareMD5File(String baseMd5, String filePath) {
        Log.d("compareMD5File", "base md5 : " + baseMd5);
        boolean result = false;
        if (!TextUtils.isEmpty(baseMd5)) {
            File updateFile = new File(filePath);
            // A file that cannot be opened yields null, and equalsIgnoreCase(null) is false.
            String calcMd5 = getMD5String(updateFile);
            Log.d("compareMD5File", "calc md5 : " + calcMd5);
            result = baseMd5.equalsIgnoreCase(calcMd5);
        }
        return result;
    }

	public static boolean compareTwoPathMD5(String md5, String filePath) {
        // The first argument is a file path, and that file's content hash becomes the reference.
        File baseMd5File = new File(md5);
        String baseMd5 = getMD5String(baseMd5File);
        File updateFile = new File(filePath);
        String calcMd5 = getMD5String(updateFile);
        Log.d("compareMD5File", "baseMd5 md5 : " + baseMd5);
        Log.d("compareMD5File", "calc md5 : " + calcMd5);
        boolean result = false;
        if (!TextUtils.isEmpty(baseMd5)) {
            result = baseMd5.equalsIgnoreCase(calcMd5);
        }
        return result;
    }

    public static synchronized String getMD5String(File file) {
        String output = null;
        FileInputStream fis = null;
        try {
            output = null;
            fis = new FileInputStream(file);
            byte[] data = new byte[BUFFER_SIZE];
            int len = 0;
            // The file is read in 4096-byte chunks, so it is never held whole in memory.
            while (-1 != (len = fis.read(data))) {
                messagedigest.update(data, 0, len);
            }
            output = bufferToHex(messagedigest.digest());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            // drops the chunks already hashed, so the next caller starts clean
            messagedigest.reset();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return output;
    }

    /**
     * This overload is not synchronized itself; it relies on the synchronized byte[] overload. It
     * returns null if encoding or hashing throws, for example when s is null.
     */
    public static String getMD5String(String s) {
        String output = null;
        try {
            output = getMD5String(s.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    public static synchronized String getMD5String(byte[] input) {
        String output = null;
        try {
            messagedigest.update(input);
            output = bufferToHex(messagedigest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

}
