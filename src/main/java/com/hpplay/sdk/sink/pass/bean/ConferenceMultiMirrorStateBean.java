package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;

import org.json.JSONObject;

/**
 * State of the conference multi mirror on this receiver.
 */
public class ConferenceMultiMirrorStateBean extends BaseBean {
    public ConferenceMultiMirrorStateBean() {
        manifestVer = 1;
    }

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }
}
