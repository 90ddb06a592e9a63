package com.hpplay.sdk.sink.util;

import android.text.TextUtils;
import android.util.Base64;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts one cloud request's body and decrypts its answer with the app secret as AES key: a
 * body is Base64 of a random 16-byte IV followed by AES/CBC/PKCS5Padding cipher text, the same
 * form the cloud's pushed messages use (PublicCastClient.decodeAesData). buildHeader tells the
 * server which app and scheme the body is in.
 */
public class HttpEncrypt {
    private static final String TAG = "HttpEncrypt";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String ENCRYPT_VERSION = "2.0";
    private static final int IV_LENGTH = 16;
    private final String mAppSecret;
    private final String mAppId;

    public HttpEncrypt() {
        mAppSecret = Utils.getAppSecret();
        mAppId = Utils.getAppKey();
    }

    /** The encrypted body, or "" when there is no app secret or encryption fails. */
    public String encode(String content) {
        if (content == null || TextUtils.isEmpty(mAppSecret)) {
            SinkLog.w(TAG, "encode ignore, no content or app secret");
            return "";
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(mAppSecret.getBytes("UTF-8"), "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(content.getBytes("UTF-8"));
            byte[] body = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, body, 0, iv.length);
            System.arraycopy(encrypted, 0, body, iv.length, encrypted.length);
            return Base64.encodeToString(body, Base64.NO_WRAP);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return "";
        }
    }

    public Map<String, String> buildHeader() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "text/plain;charset=utf-8");
        headers.put("appid", mAppId == null ? "" : mAppId);
        headers.put("ev", ENCRYPT_VERSION);
        return headers;
    }

    /** The plain answer, or null when it is empty or can't be decrypted. */
    public String decode(AsyncHttpParameter.Out out) {
        if (out == null || TextUtils.isEmpty(out.result) || TextUtils.isEmpty(mAppSecret)) {
            return null;
        }
        try {
            byte[] data = Base64.decode(out.result.trim(), Base64.DEFAULT);
            if (data.length <= IV_LENGTH) {
                SinkLog.w(TAG, "decode ignore, too short");
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(mAppSecret.getBytes("UTF-8"), "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(data, 0, IV_LENGTH)));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), "UTF-8");
        } catch (Exception e) {
            SinkLog.w(TAG, "decode " + e);
            return null;
        }
    }
}
