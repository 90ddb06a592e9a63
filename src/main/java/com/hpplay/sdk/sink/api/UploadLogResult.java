/*
 * Turns the log server's JSON reply into its code and msg strings.
 */
package com.hpplay.sdk.sink.api;

import org.json.JSONObject;

/**
 * The log server's answer to an upload; code "200" means success.
 */
public class UploadLogResult {
    public String code;
    public String msg;

    /**
     * Returns null for text that is not a JSON object, because the exception is swallowed. A reply
     * without code or msg gives empty strings, since optString falls back to "".
     */
    public static UploadLogResult formJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            UploadLogResult result = new UploadLogResult();
            result.code = object.optString("code");
            result.msg = object.optString("msg");
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "UploadLogResult{code='" + code + "', msg='" + msg + "'}";
    }
}
