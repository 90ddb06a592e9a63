package com.hpplay.sdk.sink.control.bean;

/**
 * The CIBN control switches from the cloud config: check the app with the server, check casts from
 * the local network too, and refuse when the control server cannot be reached.
 */
public class CIBNAppAuthRequestBean {
    public boolean isCloudControlEnable;
    public boolean isLocalControlEnable;
    public boolean isServerFailControlEnable;
}
