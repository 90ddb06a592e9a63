package com.hpplay.sdk.sink.bean;

import android.text.TextUtils;

import com.hpplay.sdk.sink.protocol.OutParameters;

/**
 * Source device info sent on connect (the source info of the connect report), kept per source uid
 * in Session.mSourceDeviceInfoMap.
 */
public class LelinkDeviceBean {
    public String cu;        // 发送端uid
    public String name;      // 发送端设备名
    public String appID;
    public String appVer;
    public String sdkVer;
    public int platform;     // 发送端平台
    public String mac;
    public String uuid;
    public String s_oaid;
    public String tid;
    public String vuuid;
    public String vsession;
    public int sWidth;       // 发送端屏幕宽
    public int sHeight;      // 发送端屏幕高

    /**
     * Completes the device info of the connect stage with what the play info knows of the same
     * source; fields the device already has are kept.
     */
    public void sync(OutParameters playInfo) {
        if (playInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(cu)) {
            cu = playInfo.sourceUid;
        }
        if (TextUtils.isEmpty(name)) {
            name = playInfo.sourceDeviceName;
        }
        if (TextUtils.isEmpty(mac)) {
            mac = playInfo.sourceMac;
        }
    }

    @Override
    public String toString() {
        return "LelinkDeviceBean{cu='" + cu + "', name='" + name + "', appID='" + appID + "', appVer='" + appVer
                + "', sdkVer='" + sdkVer + "', platform=" + platform + ", mac='" + mac + "'}";
    }
}
