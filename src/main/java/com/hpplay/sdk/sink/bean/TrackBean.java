package com.hpplay.sdk.sink.bean;

/**
 * One selectable audio or subtitle track of the player.
 */
public class TrackBean {
    public int index;    // 播放器中的track序号
    public String name;  // 菜单显示的名称
}
