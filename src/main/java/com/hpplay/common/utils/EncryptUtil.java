package com.hpplay.common.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.hpplay.common.log.LeLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digests and AES decryption. md5EncryData gives lower-case hex; the *ToString and *2String forms
 * give upper-case hex. Failures give "" (or null for decryptAES's input errors via its exception).
 */
public class EncryptUtil {
    private static final String TAG = "EncryptUtil";
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(chars);
    }

    private static String digest(String algorithm, String data) {
        if (data == null) {
            return "";
        }
        try {
            return toHex(MessageDigest.getInstance(algorithm).digest(data.getBytes("UTF-8")));
        } catch (Exception e) {
            LeLog.w(TAG, e);
            return "";
        }
    }

    /** Lower-case 32-digit MD5 of the UTF-8 bytes. */
    public static String md5EncryData(String data) {
        return digest("MD5", data);
    }

    /** The middle 16 digits (8 to 24) of md5EncryData. */
    public static String md5EncryData16(String data) {
        String md5 = md5EncryData(data);
        return md5.length() == 32 ? md5.substring(8, 24) : md5;
    }

    public static String encryptMD5ToString(String data) {
        return digest("MD5", data).toUpperCase();
    }

    public static String encryptSHA256ToString(String data) {
        return digest("SHA-256", data).toUpperCase();
    }

    /** Upper-case MD5 of the file's bytes, "" when it can't be read. */
    public static String encryptMD5File2String(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        InputStream is = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            is = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            return toHex(md.digest()).toUpperCase();
        } catch (Exception e) {
            LeLog.w(TAG, e);
            return "";
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
            }
        }
    }

    /** Lower-case MD5 of the file at path. */
    public static String getMd5ByFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        return encryptMD5File2String(new File(path)).toLowerCase();
    }

    public static byte[] decryptAES(byte[] data, byte[] key, String transformation, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        if (iv != null && iv.length > 0) {
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
        } else {
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
        }
        return cipher.doFinal(data);
    }

    /** Base64 without line breaks, so ids and addresses are not written to the log as plain text. */
    public static String logEncode(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
    }
}
