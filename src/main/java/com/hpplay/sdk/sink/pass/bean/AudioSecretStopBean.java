package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;

import org.json.JSONObject;

/**
 * Tells a listener of the private audio channel that it was stopped.
 */
public class AudioSecretStopBean extends BaseBean {
    public String cuid;

    public AudioSecretStopBean() {
        manifestVer = 1;
    }

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }
}
