/*
 * Applies a repeating-key XOR to the UTF-8 bytes of a string, and an empty key passes the data
 * through unchanged. XOR with the same key twice restores the bytes, which is why decode just
 * calls encode.
 */
package com.hpplay.sdk.sink.util;

import android.text.TextUtils;

import java.nio.charset.Charset;

public class Encode {

    private final static Charset charset = Charset.forName("utf-8");

    public static byte[] encodeToByte(String toBeEncode, String key) {
        if (TextUtils.isEmpty(key)) {
            return toBeEncode.getBytes(charset);
        } else {
            return encrypt(toBeEncode.getBytes(charset), key.getBytes(charset));
        }
    }

    public static String decodeByteToString(byte[] toBeEncode, String key) {
        if (TextUtils.isEmpty(key)) {
            return new String(toBeEncode, charset);
        } else {
            return new String(encrypt(toBeEncode, key.getBytes(charset)), charset);
        }
    }

    public static String encode(String toBeEncode, String key) {
        if (TextUtils.isEmpty(key)) {
            return toBeEncode;
        } else {
            byte[] bs = encodeToByte(toBeEncode, key);
            return new String(bs, charset);
        }
    }

    public static String decode(String toBeEncoded, String key) {
        return encode(toBeEncoded, key);
    }


    /**
     * Rewrites data in place and returns the same array. With a 3-byte key, byte i is XORed with
     * key[i % 3]. The public methods only reach here with a non-empty key.
     */
    private static byte[] encrypt(byte[] data, byte[] key) {
        for (int i = 0, len = data.length; i < len; ) {
            for (byte keyByte : key) {
                data[i] ^= keyByte;
                i++;
                if (i >= len)
                    break;
            }
        }
        return data;
    }
}
