/*
 * Json body with manifest version 1 that reports whether a plugin library is supported, its error
 * status and its plugin id.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;

import org.json.JSONObject;

/**
 * Result of loading an outside (plugin) library.
 */
public class OutsideSoLoadBean extends BaseBean {
    public boolean isSupported;
    public int errorStatus;
    public int pluginID;

    public OutsideSoLoadBean() {
        manifestVer = 1;
    }

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }
}
