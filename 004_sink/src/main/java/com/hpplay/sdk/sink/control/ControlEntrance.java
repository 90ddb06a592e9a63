/*
 * Front end for two controllers, a CloudControl and a DefaultControl, both created in the
 * constructor. Callers first set the shared callback and the enable flags, then route each cast.
 * controlDefaultCast builds a request whose param is a query string of device, user and session
 * identifiers and gives it to the default controller. controlCloudCast builds a shorter query of
 * app and media codes for the cloud controller. handleCloudAppAuth copies three flags from the
 * app-auth request into the cloud controller and then starts it. cancelControl releases both
 * controllers.
 */
package com.hpplay.sdk.sink.control;

import android.text.TextUtils;

import com.hpplay.sdk.sink.config.ConfigControl;
import com.hpplay.sdk.sink.control.cloud.CloudControl;
import com.hpplay.sdk.sink.control.common.DefaultControl;
import com.hpplay.sdk.sink.control.bean.CIBNAppAuthRequestBean;
import com.hpplay.sdk.sink.control.bean.CastAuthRequestBean;
import com.hpplay.sdk.sink.control.bean.ParamBean;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceIdUtil;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 提供给外部的调用接口，用来协同管理云端的控制/投屏权限。
 */
public class ControlEntrance {
    private static final String TAG = "ControlEntrance";

    private DefaultControl defaultControl;
    private CloudControl cloudControl;

    public ControlEntrance() {
        cloudControl = new CloudControl();
        defaultControl = new DefaultControl();
    }

    //设置控制管理回调
    public void setControlCallback(ControlCallback callback) {
        // A null callback is only logged, so both controllers keep whatever callback they already
        // had.
        if (callback == null) {
            SinkLog.w(TAG, "setControlCallback,value is invalid");
        } else {
            cloudControl.callback = callback;
            defaultControl.callback = callback;
        }
    }

    /**
     * 设置默认控制是否启动
     *
     * @param controlEnabled 是否启动默认控制
     */
    public void setDefaultControlEnable(boolean controlEnabled) {
        // Only the default controller's flag changes; the cloud controller gets its flags from
        // handleCloudAppAuth.
        defaultControl.controlEnabled = controlEnabled;
    }

    //处理设备认证
    public void handleCloudAppAuth(CIBNAppAuthRequestBean requestBean) {
        SinkLog.i(TAG, "handleCIBNAppAuth");
        if (requestBean == null) {
            SinkLog.w(TAG, "handleCIBNAppAuth,value is invalid");
        } else {
            // All three flags from the request are assigned before startControl is called on the
            // cloud controller.
            cloudControl.controlEnabled = requestBean.isCloudControlEnable;
            cloudControl.localControlEnabled = requestBean.isLocalControlEnable;
            cloudControl.serverFailControlEnabled = requestBean.isServerFailControlEnable;
            cloudControl.startControl();
        }
    }

    /**
     * 处理投屏鉴权
     *
     * @param inParam       投屏请求参数
     * @param extraParam    附加参数
     * @param casttoenEnter 毫秒数，以秒上报
     */
    public void controlDefaultCast(OutParameters inParam, ParamBean extraParam, int casttoenEnter) {
        // With a null request nothing is sent to the controller, so no auth result follows from
        // this call.
        if (inParam == null) {
            SinkLog.debug(TAG, "controlHpplayCast,value is invalid");
        } else {
            SinkLog.debug(TAG, "controlHpplayCast");
            //投屏请求鉴权
            CastAuthRequestBean requestBean = buildCastAuthRequest(true, inParam, extraParam, casttoenEnter);
            // Uses the default parameter format; casttoenEnter is passed through in milliseconds
            // and converted to seconds inside the query.
            defaultControl.handleCastAuth(requestBean);
        }
    }

    /**
     * 处理云端控制的投屏鉴权
     *
     * @param inParam    投屏请求参数
     * @param extraParam 附加参数
     */
    public void controlCloudCast(OutParameters inParam, ParamBean extraParam) {
        if (inParam == null) {
            SinkLog.debug(TAG, "controlCIBNCast,value is invalid");
        } else {
            SinkLog.debug(TAG, "controlCIBNCast");
            //请求鉴权
            CastAuthRequestBean requestBean = buildCastAuthRequest(false, inParam, extraParam, 0);
            // The cloud format ignores any duration, which is why 0 is passed to the builder.
            cloudControl.handleCastAuth(requestBean);
        }
    }

    //构造投屏鉴权请求
    private CastAuthRequestBean buildCastAuthRequest(boolean isNormalControl, OutParameters inParam, ParamBean extraParam, int casttoenEnter) {
        // URL, key, MIME type and cast type are copied in both cases. The flag then picks the
        // param format. For the default format, hpplayUrl is also copied when extraParam is
        // present. A null extraParam leaves param null in either format, but the request is still
        // built and sent.
        CastAuthRequestBean requestBean = new CastAuthRequestBean();
        requestBean.playUrl = inParam.getPlayUrl();
        requestBean.requestID = inParam.getKey();
        requestBean.mimeType = inParam.mimeType;
        requestBean.castType = inParam.castType;
        if (isNormalControl) {
            requestBean.param = buildDefaultParam(inParam, extraParam, casttoenEnter);
            if (extraParam != null) {
                requestBean.hpplayUrl = extraParam.hpplayUrl;
            }
        } else {
            requestBean.param = buildCloudParam(inParam, extraParam);
        }
        return requestBean;
    }

    //构造默认投屏鉴权参数
    private String buildDefaultParam(OutParameters inParam, ParamBean extraParam, int casttoenEnter) {
        // Stays null when extraParam is missing, and the request then carries no parameters.
        String urlParam = null;
        if (extraParam == null) {
            SinkLog.debug(TAG, "getHpplayControlRequestParam,value is invalid");
        } else {
            SessionManager store = SessionManager.getInstance();
            Map<String, String> map = new HashMap<>();
            // The appid entry takes store.pendingUrl and the tid entry takes store.serverPort, as
            // assigned here.
            map.put("appid", store.pendingUrl);
            map.put("mac", DeviceIdUtil.getMacAddress(SinkUtils.getApplication()));
            map.put("uid", store.getUid());
            map.put("hid", store.getHid());
            map.put("tid", store.serverPort);
            map.put("protocol", inParam.protocol + "");
            map.put("url", inParam.getPlayUrl());
            map.put("mi", extraParam.mediaAssets);
            // Whole seconds, truncated: for example 2500 ms becomes "2" and 999 ms becomes "0".
            map.put("mdr", String.valueOf(TimeUnit.MILLISECONDS.toSeconds(casttoenEnter)));
            map.put("casttype", String.valueOf(inParam.castType));
            // Prefers realSessionID when it is non-empty and otherwise falls back to sessionID.
            map.put("s", !TextUtils.isEmpty(inParam.realSessionID) ? inParam.realSessionID : inParam.sessionID);
            map.put("mimetype", String.valueOf(inParam.mimeType));
            map.put("version", "3.0");
            map.put("sdk_ver", SinkUtils.getSdkVersionString());
            map.put("m_mac", extraParam.sourceMac);
            map.put("oaid", extraParam.sourceOaid);
            map.put("imei", extraParam.sourceImei);
            map.put("idfa", extraParam.sourceIdfa);
            // apk_ver is added only in APK builds, so other builds send the query without it.
            if (ConfigControl.isApkBuild) {
                map.put("apk_ver", "" + SinkUtils.getVersionCode(SinkUtils.getApplication()));
            }
            // Built from a HashMap, so the order of keys in the resulting string is not fixed.
            urlParam = SinkUtils.mapToQueryString(map);
        }
        return urlParam;
    }

    //构造云端控制的投屏鉴权参数
    private String buildCloudParam(OutParameters inParam, ParamBean extraParam) {
        String resultUrl = null;
        if (extraParam == null) {
            SinkLog.debug(TAG, "getCIBNCastControlUrl,value is invalid");
        } else {
            Map<String, String> map = new HashMap<>();
            // rappid and ruid identify the receiving side from the session store, while suid comes
            // from the sender's parameters.
            map.put("rappid", SessionManager.getInstance().pendingUrl);
            map.put("suid", inParam.sourceUid);
            map.put("ruid", SessionManager.getInstance().getUid());
            map.put("url", inParam.getPlayUrl());
            map.put("sappid", extraParam.sappid);
            map.put("media_code", extraParam.mediaCode);
            map.put("media_seriescode", extraParam.mediaScode);
            map.put("media_cpcode", extraParam.mediaCpcode);
            resultUrl = SinkUtils.mapToQueryString(map);
        }
        return resultUrl;
    }

    /**
     * 释放资源
     */
    public void cancelControl() {
        SinkLog.debug(TAG, "cancelControlServer");
        if (cloudControl != null) {
            cloudControl.release();
        }
        if (defaultControl != null) {
            defaultControl.release();
        }
    }
}
