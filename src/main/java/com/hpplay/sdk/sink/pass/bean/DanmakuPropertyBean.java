package com.hpplay.sdk.sink.pass.bean;

/**
 * Danmaku display settings.
 */
public class DanmakuPropertyBean extends BaseBean {
    public boolean swch;    // 开关
    public int lines;
    public float speed;
}
