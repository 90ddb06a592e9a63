/*
 * Snapshot of the receiver service: its names, network, ports, display and player settings,
 * frame-rate limit, both preempt models, delay and ids. Every field is public and is set one by
 * one by whoever builds the snapshot, and toString prints all twenty for logging.
 */
package com.hpplay.sdk.sink.api;

/**
 * State of the receiver service handed to IServerListener.onStart and read with getOption(65559).
 * Filled by CreateUtils.createServerInfo.
 */
public class ServerInfo {
    /**
     * 0: not started, otherwise the running state kept in Session.mServerState
     */
    public int serviceStatus;
    public String deviceName;
    public String aliasName;
    public String language;
    public String networkName;
    public int serverPort;
    public int remotePort;
    /**
     * width*height, e.g. 1920*1080
     */
    public String resolution;
    public int displayMode;
    public int forceResetMirrorPlayer;
    public int mirrorPinShowType;
    public int surfaceType;
    public int playerType;
    /**
     * showFps and maxFps are stored apart, so the limit is kept whether or not the rate is shown.
     */
    public boolean showFps;
    public int maxFps;
    /**
     * The cloud and the local preempt model are separate values, and nothing here merges them or
     * picks one.
     */
    public int cloudPreemptModel;
    public int localPreemptModel;
    public long netDelay;
    public String uid;
    public String hid;

    @Override
    public String toString() {
        // Unset strings print as null and unset numbers as 0 or false. So a 0 here can mean either
        // a real value or a field that was never filled, and for serviceStatus 0 also reads as not
        // started.
        return "ServerInfo{" +
                "serviceStatus=" + serviceStatus +
                ", deviceName='" + deviceName + '\'' +
                ", aliasName='" + aliasName + '\'' +
                ", language='" + language + '\'' +
                ", networkName='" + networkName + '\'' +
                ", serverPort=" + serverPort +
                ", remotePort=" + remotePort +
                ", resolution='" + resolution + '\'' +
                ", displayMode=" + displayMode +
                ", forceResetMirrorPlayer=" + forceResetMirrorPlayer +
                ", mirrorPinShowType=" + mirrorPinShowType +
                ", surfaceType=" + surfaceType +
                ", playerType=" + playerType +
                ", showFps=" + showFps +
                ", maxFps=" + maxFps +
                ", cloudPreemptModel=" + cloudPreemptModel +
                ", localPreemptModel=" + localPreemptModel +
                ", netDelay=" + netDelay +
                ", uid='" + uid + '\'' +
                ", hid='" + hid + '\'' +
                '}';
    }
}
