package com.hpplay.sdk.sink.api;

/**
 * A connected sender, handed to IServerListener.onConnect and onDisconnect. Filled by
 * CreateUtils.createClientInfo.
 */
public class ClientInfo {
    public String sid;
    public String clientID;
    public String name;
    public String icon;
    /**
     * Device type of the sender, -1 when unknown
     */
    public int sourceType;
    public int platform;
    public int protocol;
    /**
     * Sender's user id
     */
    public String cu;
    /**
     * 102: the sender runs this app
     */
    public int mirrorSourceType;

    @Override
    public String toString() {
        return "ClientInfo{" +
                "sid='" + sid + '\'' +
                ", clientID='" + clientID + '\'' +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", sourceType=" + sourceType +
                ", platform=" + platform +
                ", protocol=" + protocol +
                ", cu='" + cu + '\'' +
                ", mirrorSourceType=" + mirrorSourceType +
                '}';
    }
}
