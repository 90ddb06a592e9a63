package com.hpplay.sdk.sink.business.ads.m3u8;

/**
 * Names a playlist URL to download and the MD5 its file must match.
 */
public class M3U8EffectiveBean {
    public String surl;
    public String md5;
}
