package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;

import org.json.JSONObject;

/**
 * State of the private audio channel: open or not, and how many may and do listen.
 */
public class AudioSecretStatusBean extends BaseBean {
    public int status;     // 1 打开 0 关闭
    public int maxConnections;
    public int currentConnection;

    public AudioSecretStatusBean() {
        manifestVer = 1;
    }

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }
}
