/*
 * Encrypts and decrypts strings with AES and carries the results as Base64 text, in variants that
 * differ by key source, mode and padding. The first pair derives both key and IV from the device's
 * Android ID setting. The others use the app secret from Utils as the raw key, with an IV taken
 * from the first 16 bytes of its MD5 text, or with no IV in ECB mode. The string methods catch and
 * log their exceptions and return null, and the secret-based ones return null at once when the
 * secret is empty.
 */
package com.hpplay.sdk.sink.util;

import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
    private static final String TAG = "AesUtils";
    private static final String ALGORITHM = "AES";
    private static final String CIPHER_CBC_NO_PADDING = "AES/CBC/NoPadding";
    private static final String CIPHER_CBC_PKCS5 = "AES/CBC/PKCS5Padding";
    private static final String CIPHER_ECB_PKCS5 = "AES/ECB/PKCS5Padding";
    private static final String CHARSET_UTF8 = "UTF-8";

    /**
     * 加密密钥
     */
    private static byte[] getAndroidIdKey() {
        // Only the first 10 characters of the ID feed the key. An ID that fails to read, is
        // missing, or is shorter than 10 characters falls back to a fixed default, and two IDs
        // that share their first 10 characters give the same key.
        String commonKeyId = null;
        try {
            commonKeyId = Settings.System.getString(Utils.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            SinkLog.w(TAG, "get android id,exception " + e);
        }
        if (TextUtils.isEmpty(commonKeyId) || commonKeyId.length() < 10) {
            commonKeyId = "0000000000";
            SinkLog.i(TAG, "AesUtils,user default encrypt key");
        }
        String keyString1 = commonKeyId.substring(0, 10);
        String keyString2 = EncryptUtil.md5EncryData(keyString1);
        // Keeps the first 16 bytes of the digest text, which is the AES-128 key length. Callers
        // use these same bytes as both key and IV.
        byte[] keyString = Arrays.copyOfRange(keyString2.getBytes(), 0, 16);
        return keyString;
    }


    /**
     * 加密
     */
    public static String encryptAES(String dstString) {
        String result = null;
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_CBC_NO_PADDING);
            int blockSize = cipher.getBlockSize();
            byte[] dataBytes = dstString.getBytes();
            int plainTextLength = dataBytes.length;
            // NoPadding needs whole blocks, so the plaintext is extended with zero bytes. For
            // example, 20 bytes with a block size of 16 leaves a remainder of 4, so 12 zeros are
            // added to reach 32, while an exact multiple is left unchanged.
            if (plainTextLength % blockSize != 0) {
                plainTextLength = plainTextLength + (blockSize - (plainTextLength % blockSize));
            }
            byte[] plaintext = new byte[plainTextLength];
            System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);
            byte[] encryKey = getAndroidIdKey();
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(encryKey, ALGORITHM), new IvParameterSpec(encryKey));
            byte[] encrypted = cipher.doFinal(plaintext);
            // trim removes the trailing line break that Base64.DEFAULT appends.
            result = encodeBase64(encrypted).trim();
        } catch (Exception e) {
            SinkLog.w(TAG, "encryptAES exception " + e);
        }
        return result;
    }

    /**
     * 解密
     */
    public static String decryptAES(String encodeString) {
        String result = null;
        try {
            // If the decoded length is not a multiple of 16, doFinal throws and the method returns
            // null.
            byte[] srcBytes = decodeBase64(encodeString);//Base64解码
            Cipher cipher = Cipher.getInstance(CIPHER_CBC_NO_PADDING);//秘钥填充方式
            byte[] decryKey = getAndroidIdKey();
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(decryKey, ALGORITHM), new IvParameterSpec(decryKey));
            byte[] encryptedTemp = cipher.doFinal(srcBytes);
            result = new String(encryptedTemp);
            // trim strips the zero bytes that encryptAES added as padding, because String.trim
            // counts them as whitespace. It also strips any leading or trailing spaces of the
            // original text.
            result = result.trim();
        } catch (Exception e) {
            SinkLog.w(TAG, "decryptAES exception " + e);
        }
        return result;
    }


    public static String encryptAESByAppSecret(String dstString) {
        String result = null;
        String appSecret = Utils.getAppSecret();
        if (TextUtils.isEmpty(appSecret)) {
            SinkLog.w(TAG, "encryptAESByAppSecret,value is invalid");
            return result;
        }
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_CBC_NO_PADDING);
            int blockSize = cipher.getBlockSize();
            byte[] dataBytes = dstString.getBytes();
            int plainTextLength = dataBytes.length;
            if (plainTextLength % blockSize != 0) {
                plainTextLength = plainTextLength + (blockSize - (plainTextLength % blockSize));
            }
            byte[] plaintext = new byte[plainTextLength];
            System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);
            // The secret's bytes are used directly as the key, so their length must be 16, 24 or
            // 32. Any other length makes init throw, and null is returned.
            byte[] encryKey = appSecret.getBytes();
            // The IV is the first 16 bytes of the secret's MD5 text, so a given secret always
            // yields the same IV. decryptAESByAppSecret derives it the same way.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(encryKey, ALGORITHM), new IvParameterSpec(Arrays.copyOfRange(EncryptUtil.md5EncryData(appSecret).getBytes(), 0, 16)));
            byte[] encrypted = cipher.doFinal(plaintext);
            result = encodeBase64(encrypted).trim();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return result;
    }

    public static String decryptAESByAppSecret(String encodeString) {
        String result = null;
        String appSecret = Utils.getAppSecret();
        if (TextUtils.isEmpty(appSecret)) {
            SinkLog.w(TAG, "decryptAESByAppSecret,value is invalid");
            return result;
        }
        try {
            byte[] srcBytes = decodeBase64(encodeString);
            Cipher cipher = Cipher.getInstance(CIPHER_CBC_NO_PADDING);//秘钥填充方式
            byte[] decryKey = appSecret.getBytes();
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(decryKey, ALGORITHM), new IvParameterSpec(Arrays.copyOfRange(EncryptUtil.md5EncryData(appSecret).getBytes(), 0, 16)));
            byte[] encryptedTemp = cipher.doFinal(srcBytes);
            result = new String(encryptedTemp);
            // As in decryptAES, trim removes the zero padding that encryptAESByAppSecret added.
            result = result.trim();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return result;
    }

    /**
     * Encrypts with the app secret and prefixes the IV to the ciphertext before Base64 encoding.
     */
    public static String encryptAESByAppListReport(String dstString) {
        String result = null;
        String appSecret = Utils.getAppSecret();
        if (TextUtils.isEmpty(appSecret)) {
            SinkLog.w(TAG, "encryptAESByAppListReport,value is invalid");
            return result;
        }
        try {
            byte[] key = appSecret.getBytes(CHARSET_UTF8);//秘钥
            byte[] iv = Arrays.copyOfRange(EncryptUtil.md5EncryData(appSecret).getBytes(), 0, 16);
            // PKCS5 padding accepts plaintext of any length, so no manual zero padding is added
            // and no trim is needed afterwards.
            Cipher cipher = Cipher.getInstance(CIPHER_CBC_PKCS5);//秘钥填充方式
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, ALGORITHM), ivParameterSpec);//使用加密模式初始化 密钥
            byte[] encrypted = cipher.doFinal(dstString.getBytes(CHARSET_UTF8));
            // The 16-byte IV is placed before the ciphertext, so the decoded result is 16 bytes
            // longer than the ciphertext. The Base64 text is not trimmed.
            result = encodeBase64(concatBytes(iv, encrypted));
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return result;
    }


    public static String decryptAESByWeb(String dstString) {
        String result = null;
        String appSecret = Utils.getAppSecret();
        if (TextUtils.isEmpty(appSecret)) {
            SinkLog.w(TAG, "decryptAESByWeb,value is invalid");
            return result;
        }
        try {
            byte[] key = appSecret.getBytes(CHARSET_UTF8);//秘钥
            byte[] iv = Arrays.copyOfRange(EncryptUtil.md5EncryData(appSecret).getBytes(), 0, 16);
            Cipher cipher = Cipher.getInstance(CIPHER_CBC_PKCS5);//秘钥填充方式
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, ALGORITHM), ivParameterSpec);//使用解密模式初始化 密钥
            // The whole decoded input is treated as ciphertext, using the IV derived from the
            // secret. No IV is read from the front of the data.
            byte[] encrypted = cipher.doFinal(decodeBase64(dstString));
            result = new String(encrypted, CHARSET_UTF8);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return result;
    }

    public static String decryptECB(String dstString) {
        String result = null;
        String appSecret = Utils.getAppSecret();
        if (TextUtils.isEmpty(appSecret)) {
            SinkLog.w(TAG, "decryptECB,value is invalid");
            return result;
        }
        try {
            byte[] key = appSecret.getBytes(CHARSET_UTF8);
            Cipher cipher = Cipher.getInstance(CIPHER_ECB_PKCS5);//秘钥填充方式
            // ECB takes no IV, so only the key built from the secret is passed to init.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, ALGORITHM));//使用解密模式初始化 密钥
            byte[] encrypted = cipher.doFinal(decodeBase64(dstString));
            result = new String(encrypted, CHARSET_UTF8);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return result;
    }

    /**
     * Returns a new array holding byte1 followed by byte2. Neither argument may be null.
     */
    public static byte[] concatBytes(byte[] byte1, byte[] byte2) {
        byte[] result = new byte[byte1.length + byte2.length];
        System.arraycopy(byte1, 0, result, 0, byte1.length);
        System.arraycopy(byte2, 0, result, byte1.length, byte2.length);
        return result;
    }

    /**
     * base64解码
     */
    public static byte[] decodeBase64(String base64String) {
        // Malformed input makes decode throw IllegalArgumentException, which the calling string
        // methods catch.
        return Base64.decode(base64String, Base64.DEFAULT);
    }

    /**
     * base64编码
     */
    public static String encodeBase64(byte[] key) {
        // DEFAULT output wraps long lines and ends with a newline, which is why several callers
        // trim the result.
        return new String(Base64.encode(key, Base64.DEFAULT));
    }
}
