/*
 * Carries the device description serialized into the "data" query value of the network pin-code
 * request. NetPinCodeCreator fills in every field as a string, and toJson hands the whole object
 * to JsonMapper for conversion.
 */
package com.hpplay.sdk.sink.pincode.bean;

import com.hpplay.sdk.sink.jsonwrapper.JsonMapper;

import org.json.JSONObject;

public class DataBean {
    public String ip;
    public String port;
    public String raop_port;
    public String airplay_port;
    public String mirror_port;
    public String mirror;
    public String link_port;
    public String mac;
    public String hostname;
    public String agent_port;
    public String remote_port;
    public String version;
    public String tmp;
    public String name;
    public String extendStr;
    public String uid;
    public String hid;
    // app id, serialized under the json key "a"
    public String a;
    public String tunnels;
    public String pt;

    public JSONObject toJson() {
     return JsonMapper.toJson(this);
    }
}
