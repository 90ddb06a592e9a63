/*
 * Turns a string into the hex text of its MD5 digest, in one static call that keeps no shared
 * state.
 */
package com.hpplay.sdk.sink.player.videocache;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers of the video cache.
 */
public class ProxyCacheUtils {

    /**
     * The MD5 of the string's UTF-8 bytes as 32 lower-case hex digits.
     */
    public static String computeMD5(String string) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digestBytes = messageDigest.digest(string.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digestBytes.length * 2);
            for (byte b : digestBytes) {
                // %02x pads each byte to two digits and prints a negative byte as its unsigned
                // value, so 0x0a becomes "0a" and 0xff becomes "ff", giving 16 bytes times 2 = 32
                // characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
