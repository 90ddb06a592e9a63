package com.hpplay.sdk.sink.bean.cloud;

/**
 * Cast control message of a net cast: whether casting is allowed, and why not.
 */
public class NetCastControlBean {
    public int allowcast = 1;   // 0 不允许投屏
    public String reason;
}
