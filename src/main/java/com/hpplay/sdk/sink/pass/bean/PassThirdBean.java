package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;

import org.json.JSONObject;

/**
 * Pass-through message of a third-party app; data is the message itself.
 */
public class PassThirdBean extends BaseBean {
    public String appID;
    public String data;

    public PassThirdBean() {
        manifestVer = 1;
    }

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }
}
