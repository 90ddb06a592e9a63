/*
 * XORs the UTF-8 bytes of a string with a repeating key. XOR undoes itself, so xorDecode with the
 * same key restores what xorEncode produced. An empty or null key skips the XOR.
 */
package com.hpplay.sdk.sink.util;

import android.text.TextUtils;

import java.nio.charset.Charset;

public class XorUtils {

    private static final Charset CHARSET = Charset.forName("utf-8");

    public static byte[] xorEncode(String input, String key) {
        if (TextUtils.isEmpty(key)) {
            return input.getBytes(CHARSET);
        }
        byte[] src = input.getBytes(CHARSET);
        byte[] keyByte = key.getBytes(CHARSET);
        return xorBytes(src, keyByte);
    }

    public static String xorDecode(byte[] src, String key) {
        if (TextUtils.isEmpty(key)) {
            return new String(src, CHARSET);
        }
        byte[] keyByte = key.getBytes(CHARSET);
        return new String(xorBytes(src, keyByte), CHARSET);
    }

    public static String xorText(String text, String key) {
        if (!TextUtils.isEmpty(key)) {
            byte[] bytes = xorEncode(text, key);
            return new String(bytes, CHARSET);
        }
        return text;
    }

    public static String xorTextWrapper(String text, String key) {
        return xorText(text, key);
    }

    /**
     * The key repeats across the input: with 5 bytes and a 2-byte key, positions 0 to 4 use key
     * bytes 0, 1, 0, 1, 0. The array passed in is changed in place and returned. An empty key
     * would never advance index, which the callers' empty-key checks rule out.
     */
    private static byte[] xorBytes(byte[] src, byte[] key) {
        int index = 0;
        int length = src.length;
        while (index < length) {
            for (byte b : key) {
                src[index] ^= b;
                index++;
                if (index >= length) {
                    break;
                }
            }
        }
        return src;
    }
}
