/*
 * Converts a mirror endpoint's ip, port and name between a JSON string and this object; both
 * directions log a warning and return null instead of throwing.
 */
package com.hpplay.sdk.sink.transceiver.bean;

import com.hpplay.sdk.sink.util.SinkLog;

import org.json.JSONObject;

public class NotifyMirrorBean {
    public String ip;
    public int port;
    public String name;

    public static NotifyMirrorBean formJSON(String param) {
        try {
            JSONObject json = new JSONObject(param);
            NotifyMirrorBean notifyMirrorBean = new NotifyMirrorBean();
            // Missing keys don't fail: optString yields an empty string and optInt yields 0, so a
            // port of 0 can mean absent.
            notifyMirrorBean.ip = json.optString("ip");
            notifyMirrorBean.port = json.optInt("port");
            notifyMirrorBean.name = json.optString("name");
            return notifyMirrorBean;
        } catch (Exception e) {
            SinkLog.w("NotifyMirrorBean", e);
        }
        return null;
    }

    /**
     * Writes the same three keys formJSON reads, so output parses back.
     */
    public String toJSON() {
        try {
            JSONObject json = new JSONObject();
            json.put("ip", ip);
            json.put("port", port);
            json.put("name", name);
            return json.toString();
        } catch (Exception e) {
            SinkLog.w("NotifyMirrorBean", e);
        }
        return null;
    }
}
