package com.hpplay.sdk.sink.bean;

/**
 * Parameters of one ad request, taken from the play info by CreateUtils.createADRequestBean and
 * sent by ADRequest as query parameters.
 */
public class ADRequestBean {
    public String sourceUA;         // 投屏端UA
    public String sourceAndroidID;  // 投屏端androidid
    public String sourceUid;        // 投屏端uid
    public String adPosition;       // 广告位标识
    public int tryCount;            // 请求重试次数
    public String cAppId;           // 投屏端渠道
    public String imei;
    public String idfa;
    public String m_mac;            // 投屏端mac
    public String url;              // 播放地址
    public String sessionId;
    public String uri;              // 播放uri,镜像时为空
    public String requestId;        // 请求id,为空时由请求方生成
    public String sceneVid;         // 视频ID
    public String sceneSid;         // 视频所属专辑ID
    public String tvhid;
    public String itvCid;
}
