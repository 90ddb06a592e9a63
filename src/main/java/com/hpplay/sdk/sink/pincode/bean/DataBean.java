/*
 * Holds a device's network and service details as public strings; toJson hands the whole object to
 * JsonWrapper to build a JSONObject.
 */
package com.hpplay.sdk.sink.pincode.bean;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;

import org.json.JSONObject;

public class DataBean {
    public String ip;
    public String port;
    public String name;
    public String hostname;
    public String hid;
    public String uid;
    public String mac;
    public String mirror;
    public String wr;
    public String appRightsSync;
    public String tmp;
    public String version;
    public String agent_port;
    public String airplay_port;
    public String raop_port;
    public String link_port;
    public String remote_port;
    public String extendStr;
    // Field name doubles as the JSON key when serialized
    public String a;
    public String tunnels;
    public String mirror_port;
    public String pt;
    public String mtr;

    /**
     * Every field is a public String, so any field never assigned stays null when the object is
     * passed to JsonWrapper.
     */
    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }


}
