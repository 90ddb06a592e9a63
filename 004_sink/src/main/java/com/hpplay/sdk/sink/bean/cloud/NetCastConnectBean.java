/*
 * Collects the parameters for a cloud cast connection. Some fields are fixed defaults, some are
 * read from Feature, PassMessageConstants and SinkPreferences when the fields initialize, and the
 * rest are flags the constructor computes from the startup flag, mirror support and receiver
 * rights. toJson passes the whole object to JsonMapper.
 */
package com.hpplay.sdk.sink.bean.cloud;

import android.os.Build;

import com.hpplay.sdk.sink.auth.RightsManager;
import com.hpplay.sdk.sink.config.FeatureSupport;
import com.hpplay.sdk.sink.config.Feature;
import com.hpplay.sdk.sink.jsonwrapper.JsonMapper;
import com.hpplay.sdk.sink.pass.PassMessageConstants;
import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.util.DeviceCapability;

import org.json.JSONObject;

public class NetCastConnectBean {
    public int time = 15;
    public int plat = 100;//平台参数
    public String sid;
    public int std;
    public int meeting = 0;//会议参数
    public int serviceType;//sdk启动的服务参数
    public String fe = Feature.getFeatureBitString();//客户端功能支持
    public String sm = PassMessageConstants.SUPPORTED_TYPES;//客户端指令支持
    public int mirror = 0;//镜像能力，是否镜像
    public int deviceType = SinkPreferences.getDeviceType();//设备类型
    public int enterprise;//是否拥有LEBO_QYHY权益
    public int cm;//是否拥有LEBO_QYYJX权益
    public int st;
    public int pcLocalMirror;//是否拥有LEBO_PCLANMIRROR_QY权益

    public NetCastConnectBean() {
        serviceType = FeatureSupport.getStartupFlag();
        // mirror stays 0 only on API 16 (JELLY_BEAN) or later and only when DeviceCapability
        // reports mirror support; in every other case it is -1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {//镜像
            mirror = -1;
        } else {
            if (!DeviceCapability.isMirrorSupported()) {
                mirror = -1;
            }
        }
        // Each rights check becomes 1 when RightsManager reports the feature and 0 otherwise. The
        // checks run once per construction.
        enterprise = RightsManager.getInstance().isReceiveContainFeature("LEBO_QYHY") ? 1 : 0;
        cm = RightsManager.getInstance().isReceiveContainFeature("LEBO_QYYJX") ? 1 : 0;
        pcLocalMirror = RightsManager.getInstance().isReceiveContainFeature("LEBO_PCLANMIRROR_QY") ? 1 : 0;
    }

    public JSONObject toJson() {
        return JsonMapper.toJsonObject(this);
    }

}
