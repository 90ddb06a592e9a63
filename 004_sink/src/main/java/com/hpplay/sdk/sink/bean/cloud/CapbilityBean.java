/*
 * Carries string fields that describe this receiver (name, local IP and port, versions and more)
 * and converts them to JSON through JsonMapper.
 */
package com.hpplay.sdk.sink.bean.cloud;

import com.hpplay.sdk.sink.jsonwrapper.JsonMapper;

import org.json.JSONObject;

public class CapbilityBean {
    public String name;
    public String pol;
    public String localip;
    public String localport;
    public String dsn;
    public String ver;
    public String bssid;
    public String sdkVer;
    public String fe;
    public String tunnels;

    public JSONObject toJson() {
        return JsonMapper.toJsonObject(this);
    }

}
