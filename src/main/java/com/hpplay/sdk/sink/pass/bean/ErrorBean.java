/*
 * Json error answer with manifest version 1, holding a code and its text, written by JsonWrapper
 * from the public fields.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;

import org.json.JSONObject;

/**
 * Error answer to a pass-through message.
 */
public class ErrorBean extends BaseBean {
    public int errorCode;
    public String error;

    public ErrorBean() {
        manifestVer = 1;
    }

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }
}
