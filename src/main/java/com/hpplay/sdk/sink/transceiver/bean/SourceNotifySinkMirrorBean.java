package com.hpplay.sdk.sink.transceiver.bean;

import com.hpplay.sdk.sink.util.SinkLog;

import org.json.JSONObject;

/**
 * A sender asks this receiver to mirror to the receiver at ip:port.
 */
public class SourceNotifySinkMirrorBean extends NotifyMirrorBean {

    /**
     * Returns null when param is not valid JSON.
     */
    public static SourceNotifySinkMirrorBean formJSON(String param) {
        try {
            JSONObject json = new JSONObject(param);
            SourceNotifySinkMirrorBean bean = new SourceNotifySinkMirrorBean();
            bean.ip = json.optString("ip");
            bean.port = json.optInt("port");
            bean.name = json.optString("name");
            return bean;
        } catch (Exception e) {
            SinkLog.w("SourceNotifySinkMirrorBean", e);
        }
        return null;
    }
}
