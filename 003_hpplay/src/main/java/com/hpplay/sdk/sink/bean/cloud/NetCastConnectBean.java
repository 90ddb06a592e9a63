/*
 * Collects the receiver's capabilities that go with a cloud cast connection and turns them into
 * JSON. The constructor reads everything once, from the device-type store, cast flags, the harass
 * timeout preference, rights checks, feature switches and the OS level. Values therefore reflect
 * those sources at the moment the object is created. toJson hands the whole object to JsonWrapper.
 */
package com.hpplay.sdk.sink.bean.cloud;

import android.os.Build;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.Feature2;
import com.hpplay.sdk.sink.auth.RightsManager;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.pass.PassConfig;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.util.DeviceUtils;

import org.json.JSONObject;

public class NetCastConnectBean {
    public int plat = 100;
    public String sid;
    public int meeting = 0;
    public String fe = Feature.getFeatureNetCast();
    public String sm = PassConfig.SUPPORTED_SM_LIST;
    /**
     * 是否支持投屏 -1：不支持投屏 0：支持投屏
     */
    public int mirror = 0;
    /**
     * 设备类型
     */
    public int deviceType;
    /**
     * 投屏兼容标志
     */
    public int serviceType;
    public String pics;
    /**
     * 是否支持企业会议
     */
    public int enterprise;
    /**
     * 是否支持云会议
     */
    public int cm;
    public int time;
    public int std;
    public int st;
    public int pcLocalMirror;
    public int favoriteDev;
    /**
     * 是否支持设备历史记录
     */
    public int historyDev;
    /**
     * 操作系统版本
     */
    public int osVersion;

    public NetCastConnectBean() {
        deviceType = PreferenceStore.getDeviceType();
        serviceType = Feature2.getCastFlag();

        // android api16以下，不支持投屏
        if (Build.VERSION.SDK_INT < 16) {
            // Below API 16 mirroring is reported as unsupported without checking the decoder.
            mirror = -1;
        } else {
            // 支持硬解码才支持，解码器
            boolean mediacodecSupported = DeviceUtils.isMediaCodecSupported();
            // Mirroring also needs MediaCodec hardware decoding; without it mirror becomes -1.
            if (!mediacodecSupported) {
                mirror = -1;
            }
        }
        // Falls back to 15 when "harass_time_out" was never stored.
        time = Preference.getInstance().getInt("harass_time_out", 15);
        // Each rights or feature check is stored as 1 when present and 0 when absent.
        enterprise = RightsManager.getInstance().isReceiveContainFeature("LEBO_QYHY") ? 1 : 0;   //是否支持企业会议
        cm = RightsManager.getInstance().isReceiveContainFeature("LEBO_QYYJX") ? 1 : 0;           //是否支持云会议
        pcLocalMirror = RightsManager.getInstance().isReceiveContainFeature("LEBO_PCLANMIRROR_QY") ? 1 : 0;
        favoriteDev = Feature.isSupportFavoriteDevice()?1:0;
        historyDev = Feature.isSupportHistoryDevice()?1:0;
        // Holds the raw API level, for example 28 on Android 9.
        osVersion = Build.VERSION.SDK_INT;
    }


    public JSONObject toJson() {
        return JsonWrapper.toJson(this);
    }
}
