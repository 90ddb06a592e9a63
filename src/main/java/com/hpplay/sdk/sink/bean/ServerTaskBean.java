package com.hpplay.sdk.sink.bean;

/**
 * One queued start or stop of the cast servers.
 */
public class ServerTaskBean {
    public int type;    // 启动或停止
    public int event;   // 停止原因
}
