/*
 * Builds the capability payload for a network cast connection. The field initializers and the
 * constructor read the current feature, preference and rights state, and toJson serializes the
 * result with JsonWrapper.toJsonObject. The values are a snapshot taken at construction, so only a
 * new bean picks up later changes.
 */
package com.hpplay.sdk.sink.bean.cloud;

import android.os.Build;

import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.pass.PassMessageConfig;
import com.hpplay.sdk.sink.rights.RightsManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.util.DeviceUtils;

import org.json.JSONObject;

public class NetCastConnectBean {
    public int st;
    public int std;
    /**
     * Field initializers run before the constructor body, so these lookups happen on every
     * construction.
     */
    public String fe = Feature.getFeatureNetCast();
    public String sm = PassMessageConfig.SUPPORTED_MESSAGE_LIST;
    public String pics;
    public int plat = 100;
    public int meeting = 0;
    public int mirror = 0;
    public int deviceType = PreferenceStore.getDeviceType();
    public int serviceType = BuFeature.getServiceType();
    public int time;
    public String sid;
    public int enterprise;
    public int cm;
    public int pcLocalMirror;
    public int favoriteDev;
    public int historyDev;
    public int osVersion;
    public String appRightsSync;
    public String cmirror;

    public NetCastConnectBean() {
        // Mirror is marked -1 below API 16 or when DeviceUtils reports no MediaCodec; otherwise it
        // keeps its default of 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mirror = -1;
        } else if (!DeviceUtils.isMediaCodecExist()) {
            mirror = -1;
        }
        // 15 is the fallback passed to the preference lookup for "harass_time_out".
        time = Preference.getInstance().getInt("harass_time_out", 15);
        // Each rights and feature check is flattened to 1 or 0.
        enterprise = RightsManager.getSingleInstance().isReceiveContainFeature("LEBO_QYHY") ? 1 : 0;
        cm = RightsManager.getSingleInstance().isReceiveContainFeature("LEBO_QYYJX") ? 1 : 0;
        pcLocalMirror = RightsManager.getSingleInstance().isReceiveContainFeature("LEBO_PCLANMIRROR_QY") ? 1 : 0;
        favoriteDev = Feature.isSupportFavoriteDevice() ? 1 : 0;
        historyDev = Feature.isSupportHistoryDevice() ? 1 : 0;
        osVersion = Build.VERSION.SDK_INT;
        // Stored as the string "1" or "0" rather than an int.
        appRightsSync = "" + (ConfigControl.isLeboApk ? 1 : 0);
        cmirror = BuFeature.getCloudMirrorAbility();
    }

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }
}
