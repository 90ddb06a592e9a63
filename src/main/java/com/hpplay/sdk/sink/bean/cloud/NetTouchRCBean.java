package com.hpplay.sdk.sink.bean.cloud;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;

import org.json.JSONObject;

/**
 * Reverse-control touch event sent through the im channel: m is the event in hex, ts its
 * sequence number.
 */
public class NetTouchRCBean {
    public String m;
    public int ts;

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }
}
