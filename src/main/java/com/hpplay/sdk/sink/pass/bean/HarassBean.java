package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;

import org.json.JSONObject;

/**
 * Answer to a cast request under anti-harass (preempt) mode: st the state, std its detail.
 */
public class HarassBean extends BaseBean {
    public int st;
    public int std;

    public HarassBean() {
        manifestVer = 1;
    }

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }
}
