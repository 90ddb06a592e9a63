package com.hpplay.sdk.sink.transceiver.bean;

import org.json.JSONObject;

/**
 * A host setting changed on this receiver, sent to the sender with uid tu; read there as
 * SourceHostSetBean.
 */
public class ChangeHostSetBean {
    public String tu;
    public int action;
    public String value;

    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("action", action);
            json.put("value", value);
            json.put("tu", tu);
            json.put("manifestVer", 1);
            return json.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
