/*
 * Parses the JSON reply of the redirect count request into code, msg and a RedirectCountInfo
 * holding daily limits, current daily counts and an overLimit flag. Exceptions are logged, and the
 * partly filled bean is returned.
 */
package com.hpplay.sdk.sink.redirect;

import android.text.TextUtils;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class RedirectCountBean {
    public static final String TAG = "redirectCountBean";

    public int code;
    public String msg;
    public RedirectCountInfo data;

    /**
     * Returns null only for null or empty input. Malformed JSON still yields a bean with code 0
     * and msg null, and missing keys read as 0.
     */
    public static RedirectCountBean parse(String value) {
        if (TextUtils.isEmpty(value)) {
            SinkLog.w(TAG, "parseJson,json is invalid");
            return null;
        }

        RedirectCountBean redirectBean = new RedirectCountBean();
        try {
            JSONObject jsonObject = new JSONObject(value);

            redirectBean.msg = jsonObject.optString("msg");
            redirectBean.code = jsonObject.optInt("code");

            JSONObject jsonObject2 = jsonObject.optJSONObject("data");
            // data stays null when the reply has no data object, so callers must check it before
            // reading any count.
            if (jsonObject2 != null) {
                redirectBean.data = new RedirectCountInfo();
                redirectBean.data.dayDeviceLimit = jsonObject2.optInt("dayDeviceLimit");
                redirectBean.data.dayUvLimit = jsonObject2.optInt("dayUvLimit");
                redirectBean.data.dayPvLimit = jsonObject2.optInt("dayPvLimit");

                redirectBean.data.dayPv = jsonObject2.optInt("dayPv");
                redirectBean.data.dayUv = jsonObject2.optInt("dayUv");

                redirectBean.data.overLimit = jsonObject2.optInt("overLimit");
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

        return redirectBean;
    }

    public static class RedirectCountInfo {
        public int dayDeviceLimit;
        public int dayPvLimit;
        public int dayUvLimit;

        public int dayPv;
        public int dayUv;

        public int overLimit; //非0 超过限制
    }
}
