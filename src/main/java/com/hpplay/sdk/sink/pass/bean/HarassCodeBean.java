package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;

import org.json.JSONObject;

/**
 * Anti-harass verify code shown on the receiver and how long it stays valid.
 */
public class HarassCodeBean extends BaseBean {
    public String code;
    public int timeout;   // 有效时长

    public HarassCodeBean(int manifestVer) {
        this.manifestVer = manifestVer;
    }

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }
}
