package com.hpplay.sdk.sink.control.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

/**
 * The CIBN control server's answer to a content auth: status 200 allows the cast, 405 asks to retry,
 * anything else refuses it with msg.
 */
public class CIBNCastAuthResultBean {
    private static final String TAG = "CIBNCastAuthResultBean";
    public int status;
    public String msg;
    public boolean isAllowCast;
    public String requestId;

    /**
     * @return the bean, or null when the text is not JSON
     */
    public static CIBNCastAuthResultBean parseJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            CIBNCastAuthResultBean bean = new CIBNCastAuthResultBean();
            bean.status = object.optInt("status");
            bean.msg = object.optString("msg");
            return bean;
        } catch (Exception e) {
            SinkLog.w(TAG, "parseJson,exception " + e);
            return null;
        }
    }
}
