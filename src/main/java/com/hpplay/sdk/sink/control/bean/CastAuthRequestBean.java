package com.hpplay.sdk.sink.control.bean;

/**
 * One cast request to authorise: what is played, and the query (param) sent to the control server.
 */
public class CastAuthRequestBean {
    public String playUrl;
    public String requestID;
    public int mimeType;
    public int castType;
    public String param;
    /** The Hpplay cast control server's url. */
    public String hpplayUrl;
}
