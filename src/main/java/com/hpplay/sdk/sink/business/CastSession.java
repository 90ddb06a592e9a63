package com.hpplay.sdk.sink.business;

/**
 * The parameters of one received cast, recorded for the cast status report.
 */
public class CastSession {
    public int protocol;
    public String castSessionID;
    public int castType;
    public int mediaType;
    public String sourceMac;
    /**
     * The cast's url id.
     */
    public String serverUrl;
    /**
     * The source device type.
     */
    public int sessionSource;
    /**
     * Host of the pushed url; set for push casts only.
     */
    public String serverHost;
    /**
     * Key of the route from the sender through this receiver to serverHost.
     */
    public String receiverToServerKey;

    @Override
    public String toString() {
        return "CastSession{" +
                "protocol=" + protocol +
                ", castSessionID='" + castSessionID + '\'' +
                ", castType=" + castType +
                ", mediaType=" + mediaType +
                ", serverHost='" + serverHost + '\'' +
                '}';
    }
}
