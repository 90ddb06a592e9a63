package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;

import org.json.JSONObject;

/**
 * Tells the sender whether the mirror shows full screen.
 */
public class MirrorFullBean extends BaseBean {
    public int mirror;

    public MirrorFullBean() {
        manifestVer = 1;
    }

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }
}
