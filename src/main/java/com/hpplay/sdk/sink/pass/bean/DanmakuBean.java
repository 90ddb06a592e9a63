package com.hpplay.sdk.sink.pass.bean;

/**
 * One danmaku line sent by the sender.
 */
public class DanmakuBean extends BaseBean {
    public String uri;
    public String content;
    public String fontColor;
    public int fontSize;
    public long displayTime;
    public boolean immShow = true;    // 是否立即显示
}
