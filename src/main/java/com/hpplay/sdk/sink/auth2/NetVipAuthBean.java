/*
 * Parses a reply with status, content and uuid fields into a bean; STATUS_AUTHORIZED names the
 * status value 3.
 */
package com.hpplay.sdk.sink.auth2;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class NetVipAuthBean {
    public static final int STATUS_AUTHORIZED = 3;
    public int status;
    public String content;
    public String uuid;

    /**
     * Never returns null: unparsable input is logged and leaves status at 0 and both strings null,
     * while missing keys give 0 or empty strings.
     */
    public static NetVipAuthBean fromJson(String response) {
        NetVipAuthBean bean = new NetVipAuthBean();
        try {
            JSONObject jObj = new JSONObject(response);
            bean.status = jObj.optInt("status");
            bean.content = jObj.optString("content");
            bean.uuid = jObj.optString("uuid");
        } catch (Exception e) {
            SinkLog.w("NetVipAuthBean", "formJson :" + e.getMessage());
        }
        return bean;
    }
}
