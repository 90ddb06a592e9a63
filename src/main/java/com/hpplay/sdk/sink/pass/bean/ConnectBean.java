/*
 * Collects this receiver's capabilities for the connect message. The constructor reads model,
 * manufacturer, app id, device type, cast flag and feature switches once. Fields set there keep
 * their values until changed, and toJson serializes the whole object through JsonWrapper.
 */
package com.hpplay.sdk.sink.pass.bean;

import android.os.Build;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.pass.PassMessageConfig;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.util.DeviceUtils;

import org.json.JSONObject;

public class ConnectBean extends BaseBean {
    public String sm;
    public String model;
    public String mf;
    public String appID;
    public String tid;
    public int fm;
    public int fms;
    public int deviceType;
    public int serviceType;
    public int mirror;
    public int meeting;
    /**
     * plat and mirrorReconnect start at fixed values that the constructor does not change.
     */
    public int plat = 100;
    public int mirrorReconnect = 1;

    public int favoriteDev;
    public int historyDev;

    public int castSpace;

    public int mtr;

    public int osVersion;

    public int mirrorSwitchSpace; // 发送端支持的镜像切换空间

    public ConnectBean() {
        // Manifest version 7 identifies this message layout to the peer.
        manifestVer = 7;
        sm = PassMessageConfig.SUPPORTED_MESSAGE_LIST;
        model = Session.getInstance().getModel();
        mf = Session.getInstance().getManufacturer();
        appID = Session.getInstance().mAppId;
        mirror = 0;//默认支持，设备无法编解码，则主动告知移动端
        // Mirroring is reported as -1 (unsupported) below API 16 or when no MediaCodec is
        // available; otherwise it stays 0.
        if (Build.VERSION.SDK_INT < 16) {
            mirror = -1;
        } else if (!DeviceUtils.isMediaCodecExist()) {
            mirror = -1;
        }
        deviceType = PreferenceStore.getDeviceType();
        serviceType = BuFeature.getCastFlag();
        meeting = 0;
        favoriteDev = Feature.isSupportFavoriteDevice() ? 1 : 0;
        historyDev = Feature.isSupportHistoryDevice() ? 1 : 0;
        castSpace = Feature.getCastSpaceState();
        mtr = Feature.isSupportImMonitor() ? 1 : 0;
        osVersion = Build.VERSION.SDK_INT;
    }


    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }


}
