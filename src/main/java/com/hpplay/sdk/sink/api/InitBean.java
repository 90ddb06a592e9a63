package com.hpplay.sdk.sink.api;

/**
 * Parameters of LelinkCast.initSDK(Context, InitBean).
 */
public class InitBean {
    public String appKey;
    public String appSecret;
    /**
     * Folder the SDK's libraries are loaded from, null for the default
     */
    public String soPath;
    public int soType;
    public String sdcardDataDir;
    public String promoteChannelID;

    @Override
    public String toString() {
        return "InitBean{" +
                "appKey='" + appKey + '\'' +
                ", soPath='" + soPath + '\'' +
                ", soType=" + soType +
                ", sdcardDataDir='" + sdcardDataDir + '\'' +
                ", promoteChannelID='" + promoteChannelID + '\'' +
                '}';
    }
}
