package com.hpplay.sdk.sink.bean.cloud;

/**
 * The source user of a net cast, as the cast server sends it on connect.
 */
public class NetCastUserBean {
    public String suid;       // 发送端uid
    public String sid;        // 会话id
    public String sname;      // 发送端名称
    public String sicon;      // 发送端图标
    public String app_id;
    public String sc;         // 发送端appid
    public String sdid;       // 发送端设备id
    public String mac;
    public String s_oaid;
    public String sm;         // 支持的消息
    public String tid;
    public String vuuid;
    public int harassPic;     // 1 需要头像校验
    public int one_to_multi;  // 非0 一对多投屏
}
