/*
 * Builds the sink's capability description for a connect message. Every field is filled once, at
 * construction, from the session, preferences, device checks and feature flags. toJson then hands
 * the whole object to JsonMapper.
 */
package com.hpplay.sdk.sink.pass.bean;

import android.os.Build;

import com.hpplay.sdk.sink.config.FeatureSupport;
import com.hpplay.sdk.sink.jsonwrapper.JsonMapper;
import com.hpplay.sdk.sink.pass.PassMessageConstants;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.util.DeviceCapability;

import org.json.JSONObject;

public class ConnectBean extends BaseBean {
    public int plat = 100;

    public String sm; // 支持的消息
    public int fm; // 文件管理能力
    public String model;   // 机型
    public String mf;   // 厂家
    public String appID;

    public int mirror; // 1:支持投屏  0:不支持投屏  -1:不可投屏
    public int mirrorReconnect = 1;// 1:投屏断开后，可以重连（不允许创建多个投屏或或多屏互动画面，只允许一个投屏或多屏互动画面） 0:不可重连
    public String tid; // 来源唯一标识符
    public int deviceType; //设备类型
    public int meeting; // 支持会议
    public int serviceType; // 支持的下一代投屏能力
    public int fms; // 支持文件管理的消息列表

    public ConnectBean() {
        manifestVer = 7;
        sm = PassMessageConstants.SUPPORTED_TYPES;
        model = SessionManager.getInstance().getDeviceMode();
        mf = SessionManager.getInstance().getManufacturer();
        appID = SessionManager.getInstance().pendingUrl;
        // mirror starts at 0 and drops to -1 when the API level is below 16 or the device reports
        // no mirror support; nothing here ever sets it to 1.
        mirror = 0;
        if (Build.VERSION.SDK_INT < 16) {
            mirror = -1;
        } else if (!DeviceCapability.isMirrorSupported()) {
            mirror = -1;
        }
        deviceType = SinkPreferences.getDeviceType();
        serviceType = FeatureSupport.getStartupFlag();
        // fm, fms and tid are not set here, so they keep the Java defaults of 0 and null.
        meeting = 0;
    }

    public JSONObject toJson() {
        // Which fields end up in the JSON, and under which keys, is decided by JsonMapper, not by
        // this class.
        return JsonMapper.toJson(this);
    }
}
