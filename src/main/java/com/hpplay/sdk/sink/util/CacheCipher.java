package com.hpplay.sdk.sink.util;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;

/**
 * Decrypts the cipher text a cloud answer carries in place of its plain "data" (PostADBean): the same
 * AES form as the cloud's other encrypted answers, read by HttpEncrypt with the app secret.
 */
public class CacheCipher {

    /** The plain text, or null when it can't be decrypted. */
    public static String decrypt(String ciphertext) {
        AsyncHttpParameter.Out out = new AsyncHttpParameter.Out();
        out.result = ciphertext;
        return new HttpEncrypt().decode(out);
    }
}
