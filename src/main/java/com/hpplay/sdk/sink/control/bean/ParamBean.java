package com.hpplay.sdk.sink.control.bean;

/**
 * What ControlManager knows about a cast beyond its play info, for the control requests: the source
 * device's ids and the media assets (Hpplay), and the media codes and source app (CIBN).
 */
public class ParamBean {
    public String hpplayUrl;
    public String mediaAssets;
    public String sourceMac;
    public String sourceOaid;
    public String sourceImei;
    public String sourceIdfa;
    public String sappid;
    public String mediaCode;
    public String mediaScode;
    public String mediaCpcode;
}
