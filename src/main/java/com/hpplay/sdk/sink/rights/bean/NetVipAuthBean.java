/*
 * Parses a small JSON message with a type, content and uuid; a type of 3 matches TYPE_LOGOUT.
 */
package com.hpplay.sdk.sink.rights.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class NetVipAuthBean {
    public static final int TYPE_LOGOUT = 3;//退出登录
    public int type;
    public String content;
    public String uuid;

    public static NetVipAuthBean formJson(String json) {
        NetVipAuthBean netVipAuthBean = new NetVipAuthBean();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Missing keys give type 0 and empty strings. Text that fails to parse leaves type 0
            // and both strings null, with the error logged.
            netVipAuthBean.type = jsonObject.optInt("type");
            netVipAuthBean.content = jsonObject.optString("content");
            netVipAuthBean.uuid = jsonObject.optString("uuid");
        } catch (Exception e) {
            SinkLog.w("NetVipAuthBean", "formJson :" + e.getMessage());
        }
        return netVipAuthBean;
    }
}
