/*
 * Json body that names a session by sid and the player error code it hit. No constructor sets
 * manifestVer, so it stays 0 unless a caller sets it.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;

import org.json.JSONObject;

/**
 * Player error of a session, sent to the sender.
 */
public class PlayerErrorCodeBean extends BaseBean {
    public String sid;
    public int errorCode;

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
