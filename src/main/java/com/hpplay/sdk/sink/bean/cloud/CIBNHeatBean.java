package com.hpplay.sdk.sink.bean.cloud;

/**
 * Cast control message of the CIBN licence: whether the named media may be cast here.
 */
public class CIBNHeatBean {
    public int allowcast = 1;         // 0 不允许投屏
    public String reason;             // 不允许的原因
    public String media_code;
    public String media_seriescode;
    public String media_cpcode;
}
