package com.hpplay.sdk.sink.feature;

/**
 * The signed-in user of the app, for vip rights.
 */
public class VipAuthSetting {
    public String uuid;
    public String ssid;
    public String nickName;
    public String userImgUrl;

    @Override
    public String toString() {
        return "VipAuthSetting{uuid='" + uuid + "', ssid='" + ssid + "', nickName='" + nickName + "'}";
    }
}
