/*
 * Carries the string fields of a media status report, including the secure mirror stop reason, and
 * converts them to JSON through JsonMapper.
 */
package com.hpplay.sdk.sink.bean.cloud;

import com.hpplay.sdk.sink.jsonwrapper.JsonMapper;

import org.json.JSONObject;

/**
 * 媒资状态上报
 */
public class NetCastStatusBean {
    public String sid;
    public String st;
    public String er;
    public String uri;
    public String dramaid;
    public String std;
    public String duration;
    public String period;
    public String mirrorSecureMsg; // 安全镜像停止原因

    public JSONObject toJson() {
        return JsonMapper.toJsonObject(this);
    }
}
