package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;

import org.json.JSONObject;

/**
 * Play rate asked by the sender, and the answer (error 0 ok, -1 failed).
 */
public class MimeRateBean extends BaseBean {
    public float rate;
    public int error;

    public MimeRateBean() {
        manifestVer = 1;
    }

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }
}
