package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;

import org.json.JSONObject;

/**
 * Mirror decode delay of the receiver: when decoding of a frame started and ended.
 */
public class MirrorDecodeDelayBean extends BaseBean {
    public int start;
    public int end;

    public MirrorDecodeDelayBean(int manifestVer, int start, int end) {
        this.manifestVer = manifestVer;
        this.start = start;
        this.end = end;
    }

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }
}
