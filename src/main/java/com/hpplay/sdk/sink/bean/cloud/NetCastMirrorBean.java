/*
 * Carries the parameters for obtaining a cloud mirror stream and converts them to JSON through
 * JsonMapper.
 */
package com.hpplay.sdk.sink.bean.cloud;

import com.hpplay.sdk.sink.jsonwrapper.JsonMapper;

import org.json.JSONObject;

/**
 * 获取镜像链接
 */
public class NetCastMirrorBean {
    /**
     * Stays -1 until a caller sets a scene.
     */
    public int scene = -1;//默认云镜像场景的拉流
    public String sid;
    public String sdkv; //sdk版本
    public String app_id;
    public String timeout; //设置超时时间
    public String ms;
    public String uri;
    public String suid;
    public String pol;
    public String userID;
    public String roomid;
    public String sourceUserID;
    /**
     * Both status flags start false.
     */
    public boolean isWaitingCloudMirror = false;
    public boolean isMeeting = false;
    public String csid;       // 云镜像会话id,有值时取代sid
    public String msg;        // 镜像消息原文
    public String token;      // 拉流鉴权token
    public String neteaseUid; // 网易RTC用户id
    public int rc_channel;    // 反向控制通道

    public JSONObject toJson() {
        return JsonMapper.toJsonObject(this);
    }


}
