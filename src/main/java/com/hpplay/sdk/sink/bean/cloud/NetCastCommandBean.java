package com.hpplay.sdk.sink.bean.cloud;

/**
 * Play command of a net cast: st is the command, std its detail, the others its arguments.
 */
public class NetCastCommandBean {
    public String st;         // 命令类型
    public int std;           // 命令详情
    public String sid;        // 会话id
    public String uri;
    public String seekto;     // 进度,秒
    public String vt;         // 音量
    public int trackIndex;    // 音轨
    public String dramaid;    // 剧集id
}
