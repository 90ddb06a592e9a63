/*
 * Turns a JSON cast-authorization reply into a result bean by copying the top-level status and the
 * fields of the nested "data" object. Parsing never throws: bad input is logged and a bean with
 * default values is returned, so callers always get an object, but its data may be null.
 */
package com.hpplay.sdk.sink.control.bean;

import com.hpplay.common.log.LeLog;

import org.json.JSONObject;

public class HpplayCastAuthResultBean {
    private static final String TAG = "HpplayCastAuthResultBean";
    public DataEntity data;
    public boolean isAllowCast;
    public String mirrorSecureMsg;
    public String requestId;
    public int status;

    public static HpplayCastAuthResultBean parseJson(String json) {
        HpplayCastAuthResultBean bean = new HpplayCastAuthResultBean();
        try {
            JSONObject object = new JSONObject(json);
            // optInt yields 0 when "status" is missing or not a number, so a reply without a
            // status never matches 200.
            bean.status = object.optInt("status");
            JSONObject dataObject = object.optJSONObject("data");
            if (dataObject != null) {
                // The whole data object is kept as re-serialised text, and it is set before the
                // separate fields are read.
                bean.mirrorSecureMsg = dataObject.toString();
                bean.data = new DataEntity();
                bean.data.allowcast = dataObject.optBoolean("allowcast");
                bean.data.reason = dataObject.optString("reason");
                bean.data.loop = dataObject.optInt("loop");
                bean.data.ecode = dataObject.optInt("ecode");
                bean.data.content = dataObject.optString("content");
                bean.data.faceUrl = dataObject.optString("faceUrl");
            }
        } catch (Exception e) {
            LeLog.w(TAG, "parseJson,exception " + e);
        }
        return bean;
    }

    public static class DataEntity {
        public String content;
        public int ecode;
        public String faceUrl;
        public int loop;
        public String reason;
        /**
         * A new entity allows casting by default, but parseJson always overwrites this with
         * optBoolean, which gives false when "allowcast" is absent.
         */
        public boolean allowcast = true;
    }
}
