/*
 * Holds the session, media and target-app details of a redirected cast as public fields, with a
 * toString for logging.
 */
package com.hpplay.sdk.sink.api;

/**
 * A cast that is to be opened in another app.
 */
public class RedirectBean {
    public String sessionKey;
    public String key;
    public String url;
    public String mineType;
    public String metaData;
    public int appType;
    public long appVersionCode;
    public String appParam;
    public int openType;

    /**
     * metaData is not printed, and every other field is, so a log line alone cannot tell two beans
     * apart by their metadata.
     */
    @Override
    public String toString() {
        return "RedirectBean{" +
                "sessionKey='" + sessionKey + '\'' +
                ", key='" + key + '\'' +
                ", url='" + url + '\'' +
                ", mineType='" + mineType + '\'' +
                ", appType=" + appType +
                ", appVersionCode=" + appVersionCode +
                ", appParam='" + appParam + '\'' +
                ", openType=" + openType +
                '}';
    }
}
