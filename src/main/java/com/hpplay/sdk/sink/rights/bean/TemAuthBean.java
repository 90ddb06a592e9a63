package com.hpplay.sdk.sink.rights.bean;

/**
 * @description: 临时授权Bean
 */
public class TemAuthBean {
    public String sourceUuId;//源端的uuid
    public String mac;//TV设备的mac地址
    public String ip;//TV设备的IP地址
    public String hid;//TV设备的hid
    public String idfa;//源端设备信息
    public String sourceSessionId;//源端的sessionid
    public String sourceUid;//源端的userid
    public String sourceTid;//源端的tid
    public String sourceAppId;//源端的appid
    public String sourceDeviceName;//源端的设备名称
    public int castType;//这次投屏的服务标签，用于服务统计
    public int protocol;//投屏协议，用于统计
}
