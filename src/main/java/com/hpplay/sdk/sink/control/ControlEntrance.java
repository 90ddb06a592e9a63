/*
 * Builds authorization requests from cast parameters and passes them to one of the two controllers
 * created in the constructor. ControlCore receives requests carrying sender app and media codes,
 * and HpplayCastControl receives SDK-cast requests carrying device and media parameters. Both
 * controllers get the same AuthCallback. Each request copies the URL, key, MIME type and cast
 * type, then adds a parameter string built from the Session, device utilities and the ParamBean.
 * cancelControl stops pending work in both controllers.
 */
package com.hpplay.sdk.sink.control;

import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.control.bean.CIBNAppAuthRequestBean;
import com.hpplay.sdk.sink.control.bean.CastAuthRequestBean;
import com.hpplay.sdk.sink.control.bean.ParamBean;
import com.hpplay.sdk.sink.control.cibn.ControlCore;
import com.hpplay.sdk.sink.control.hpplay.HpplayCastControl;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.MacUtil;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Single entry point for authorization: CIBN requests go to ControlCore, SDK cast requests go to
 * HpplayCastControl.
 */
public class ControlEntrance {
    private static final String TAG = "ControlEntrance";

    private ControlCore coreControl;
    private HpplayCastControl castControl;

    public ControlEntrance() {
        coreControl = new ControlCore();
        castControl = new HpplayCastControl();
    }

    /**
     * setControlCallback
     * 设置控制回调
     */
    public void setControlCallback(AuthCallback callback) {
        // A null callback is ignored, so whichever callback was set earlier stays on both
        // controllers.
        if (callback == null) {
            SinkLog.w(TAG, "setControlCallback,value is invalid");
            return;
        }
        coreControl.authCallback = callback;
        castControl.authCallback = callback;
    }

    /**
     * setControlEnabled
     * 设置是否支持投屏鉴权
     */
    public void setControlEnabled(boolean enable) {
        // Only the SDK-cast controller reads this switch; the ControlCore path takes its flags
        // from handleCibnAuth instead.
        castControl.isControlOn = enable;
    }

    /**
     * handleCIBNAppAuth
     * cibn鉴权
     */
    public void handleCibnAuth(CIBNAppAuthRequestBean bean) {
        SinkLog.i(TAG, "handleCIBNAppAuth");
        if (bean == null) {
            SinkLog.w(TAG, "handleCIBNAppAuth,value is invalid");
            return;
        }
        // All three flags are copied before handleAuth runs, so that call sees this bean's
        // settings; a later call overwrites them.
        coreControl.serverAuthEnable = bean.isCloudControlEnable;
        coreControl.localControlEnable = bean.isLocalControlEnable;
        coreControl.serverFailAuthEnable = bean.isServerFailControlEnable;


        coreControl.handleAuth();
    }

    /**
     * outTime is treated as milliseconds and becomes the mdr parameter in whole seconds, so 90500
     * becomes 90.
     */
    public void controlSdkCast(OutParameters outParameters, ParamBean bean, int outTime) {
        if (outParameters == null) {
            SinkLog.debug(TAG, "controlHpplayCast,value is invalid");
            return;
        }

        SinkLog.debug(TAG, "controlHpplayCast");
        // A null ParamBean still produces a request, but its param string is null and hpplayUrl
        // stays unset.
        CastAuthRequestBean castRequestBean = buildCastRequest(true, outParameters, bean, outTime);
        castControl.checkContentAuth(castRequestBean);
    }

    /**
     * controlCIBNCast
     */
    public void controlCibnCast(OutParameters outParameters, ParamBean value) {
        if (outParameters == null) {
            SinkLog.debug(TAG, "controlCIBNCast,value is invalid");
            return;
        }
        SinkLog.debug(TAG, "controlCIBNCast");
        // The duration is passed as 0 because the ControlCore parameter string carries no
        // duration.
        CastAuthRequestBean castRequestBean = buildCastRequest(false, outParameters, value, 0);
        coreControl.authCIBNCast(castRequestBean);
    }

    /**
     * The shared fields are copied for both paths and only the param string differs. hpplayUrl is
     * filled only for SDK casts that supply a ParamBean.
     */
    private CastAuthRequestBean buildCastRequest(boolean isSdkCast, OutParameters outParameters, ParamBean value, int duration) {
        CastAuthRequestBean bean = new CastAuthRequestBean();
        bean.playUrl = outParameters.getPlayUrl();
        bean.requestID = outParameters.getKey();
        bean.mimeType = outParameters.mimeType;
        bean.castType = outParameters.castType;
        if (isSdkCast) {
            bean.param = buildSdkParams(outParameters, value, duration);
            if (value != null) {
                bean.hpplayUrl = value.hpplayUrl;
            }
        } else {
            bean.param = buildCibnParams(outParameters, value);
        }
        return bean;
    }

    /**
     * 请求服务的参数
     */
    private String buildSdkParams(OutParameters outParameters, ParamBean value, int duration) {
        if (value == null) {
            SinkLog.debug(TAG, "getHpplayControlRequestParam,value is invalid");
            return null;
        }
        Session session = Session.getInstance();
        Map<String, String> params = new HashMap<>();
        // This receiver's identity comes from the Session singleton and device helpers, not from
        // the caller.
        params.put("appid", session.mAppId);
        params.put("mac", MacUtil.getMacNoneColon(Utils.getApplication()));
        params.put("uid", session.getUid());
        params.put("hid", session.getHid());
        params.put("tid", session.mTID);

        params.put("protocol", "" + outParameters.protocol);
        params.put("url", outParameters.getPlayUrl());
        params.put("mi", value.mediaAssets);
        // TimeUnit truncates toward zero, so any duration under 1000 ms reports 0.
        params.put("mdr", String.valueOf(TimeUnit.MILLISECONDS.toSeconds(duration)));
        params.put("casttype", String.valueOf(outParameters.castType));
        // Uses realSessionID and falls back to sessionID when realSessionID is null or empty,
        // because TextUtils.isEmpty treats both cases the same.
        params.put("s", !TextUtils.isEmpty(outParameters.realSessionID) ? outParameters.realSessionID : outParameters.sessionID);
        params.put("mimetype", String.valueOf(outParameters.mimeType));

        // Fixed request version string sent with every SDK request.
        params.put("version", "3.1");
        params.put("sdk_ver", Utils.getAllVersion());
        params.put("m_mac", value.sourceMac);
        params.put("oaid", value.sourceOaid);
        params.put("imei", value.sourceImei);
        params.put("idfa", value.sourceIdfa);
        params.put("anid", Utils.getAidMd5(Utils.getApplication()));
        params.put("mc", MacUtil.getMacMd5(Utils.getApplication()));
        params.put("phone", Utils.getPhoneMd5());
        // The stored user_id, or an empty string when none has been saved.
        params.put("lbid", Preference.getInstance().getString("user_id", ""));

        // apk_ver is added only when the ConfigControl flag is set; otherwise the key is absent
        // rather than empty.
        if (ConfigControl.isLeboApk) {
            params.put("apk_ver", "" + Utils.getVersionCode(Utils.getApplication()));//apk版本号
        }
        // HashMap iteration order is unspecified, so the order of pairs in the result depends on
        // how getMapParams walks the map.
        String reqParams = Utils.getMapParams(params);
        return reqParams;
    }

    /**
     * getCIBNCastControlUrl
     * 请求服务的参数
     */
    private String buildCibnParams(OutParameters outParameters, ParamBean value) {
        if (value == null) {
            SinkLog.debug(TAG, "getCIBNCastControlUrl,value is invalid");
            return null;
        }
        Session session = Session.getInstance();
        Map<String, String> params = new HashMap<>();
        // Receiver-side ids (rappid, ruid) come from the Session, and sender-side ids (suid,
        // sappid) come from the cast parameters and the ParamBean.
        params.put("rappid", session.mAppId);//接收appid
        params.put("suid", outParameters.sourceUid);//用户userid
        params.put("ruid", session.getUid());//接收端uid
        params.put("url", outParameters.getPlayUrl());
        params.put("sappid", value.sappid);//投屏appid
        params.put("media_code", value.mediaCode);
        params.put("media_seriescode", value.mediaScode);
        params.put("media_cpcode", value.mediaCpcode);
        String reqParams = Utils.getMapParams(params);
        return reqParams;
    }

    /**
     * cancelControlServer
     * 取消所有鉴权请求
     */
    public void cancelControl() {
        // Both controllers are cancelled, whichever path issued the pending request.
        SinkLog.debug(TAG, "cancelControlServer");
        if (coreControl != null) {
            coreControl.cancelAuth();
        }
        if (castControl != null) {
            castControl.cancelAuthTask();
        }
    }

}
