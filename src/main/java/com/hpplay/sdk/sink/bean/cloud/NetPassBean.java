package com.hpplay.sdk.sink.bean.cloud;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;

import org.json.JSONObject;

/**
 * Pass-through message carried by the net cast channel; pc holds the message itself.
 */
public class NetPassBean {
    public String pc;

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }
}
