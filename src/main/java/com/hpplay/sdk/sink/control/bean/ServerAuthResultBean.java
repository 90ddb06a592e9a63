package com.hpplay.sdk.sink.control.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

/**
 * The CIBN control server's answer to the app auth: status 200 lets the receiver start its server.
 */
public class ServerAuthResultBean {
    private static final String TAG = "ServerAuthResultBean";
    public int status;
    public String msg;
    public boolean canStartServer;

    /**
     * @return the bean, or null when the text is not JSON
     */
    public static ServerAuthResultBean parseJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            ServerAuthResultBean bean = new ServerAuthResultBean();
            bean.status = object.optInt("status");
            bean.msg = object.optString("msg");
            return bean;
        } catch (Exception e) {
            SinkLog.w(TAG, "parseJson,exception " + e);
            return null;
        }
    }
}
