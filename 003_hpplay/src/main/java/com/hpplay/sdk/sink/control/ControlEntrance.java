/*
 * Routes cast authorization to one of two control objects: a cloud control and a local
 * CastControl. Both are created in the constructor and share one callback. The cast methods copy
 * fields from OutParameters into a CastAuthRequestBean and add a parameter string built from a map
 * and serialized by Utils.getMapParams. The string uses session identity, device identifiers and
 * source-device values from ParamBean. The local path gets the long parameter set and the cloud
 * path a short one. cancelControlServer releases both controls.
 */
package com.hpplay.sdk.sink.control;

import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.control.cast.CastControl;
import com.hpplay.sdk.sink.control.a.CibnControl;
import com.hpplay.sdk.sink.control.bean.CIBNAppAuthRequestBean;
import com.hpplay.sdk.sink.control.bean.CastAuthRequestBean;
import com.hpplay.sdk.sink.control.bean.ParamBean;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.MacAddressUtil;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ControlEntrance {
    private static final String TAG = "ControlEntrance";
    private CibnControl cloudControl;
    private CastControl localControl;

    public ControlEntrance() {
        cloudControl = new CibnControl();
        localControl = new CastControl();
    }

    public void setControlCallback(ControlCallback callback) {
        // A null callback is rejected, and any callbacks set earlier stay in place.
        if (callback == null) {
            SinkLog.w(TAG, "setControlCallback,value is invalid");
            return;
        }
        cloudControl.callback = callback;
        localControl.callback = callback;
    }

    /**
     * Affects only the local control; the cloud control's flag is set from the auth bean instead.
     */
    public void setLocalEnabled(boolean enabled) {
        localControl.serverStarted = enabled;
    }

    public void handleCibnAppAuth(CIBNAppAuthRequestBean bean) {
        SinkLog.i(TAG, "handleCIBNAppAuth");
        if (bean == null) {
            SinkLog.w(TAG, "handleCIBNAppAuth,value is invalid");
            return;
        }
        // All three flags must be assigned before startControl runs, because startControl reads
        // state that was already set on the control.
        cloudControl.serverStarted = bean.isCloudControlEnable;
        cloudControl.isCibnLocalControlEnable = bean.isLocalControlEnable;
        cloudControl.isCibnControlOn = bean.isServerFailControlEnable;
        cloudControl.startControl();
    }

    /**
     * The duration is in milliseconds; it is converted to seconds when the parameter map is built.
     */
    public void controlCast(OutParameters parameters, ParamBean bean, int duration) {
        if (parameters == null) {
            SinkLog.debug(TAG, "controlHpplayCast,value is invalid");
            return;
        }
        SinkLog.debug(TAG, "controlHpplayCast");
        CastAuthRequestBean requestBean = buildCastRequest(true, parameters, bean, duration);
        localControl.handleCastAuth(requestBean);
    }

    public void controlCibnCast(OutParameters parameters, ParamBean bean) {
        if (parameters == null) {
            SinkLog.debug(TAG, "controlCIBNCast,value is invalid");
            return;
        }
        SinkLog.debug(TAG, "controlCIBNCast");
        // Zero is passed because the cloud branch of buildCastRequest never reads the duration.
        CastAuthRequestBean requestBean = buildCastRequest(false, parameters, bean, 0);
        cloudControl.handleCastAuth(requestBean);
    }

    private CastAuthRequestBean buildCastRequest(boolean isDefaultCast, OutParameters parameters, ParamBean bean, int duration) {
        CastAuthRequestBean requestBean = new CastAuthRequestBean();
        // These four fields are copied on both paths even when the bean is null. In that case
        // param ends up null and only these fields are sent.
        requestBean.playUrl = parameters.getPlayUrl();
        requestBean.requestID = parameters.getKey();
        requestBean.mimeType = parameters.mimeType;
        requestBean.castType = parameters.castType;
        if (isDefaultCast) {
            requestBean.param = buildCastControlParams(parameters, bean, duration);
            if (bean != null) {
                // The bean's URL is attached only on the local path and only when a bean exists.
                requestBean.hpplayUrl = bean.hpplayUrl;
            }
        } else {
            requestBean.param = buildCibnControlParams(parameters, bean);
        }
        return requestBean;
    }

    private String buildCastControlParams(OutParameters parameters, ParamBean bean, int duration) {
        if (bean == null) {
            SinkLog.debug(TAG, "getHpplayControlRequestParam,value is invalid");
            return null;
        }
        Session session = Session.getInstance();
        // HashMap does not keep insertion order, so the order of keys in the serialized string is
        // not the order of the put calls.
        Map<String, String> params = new HashMap<>();
        params.put("appid", session.mAppId);
        params.put("mac", MacAddressUtil.getMac(Utils.getApplication()));
        params.put("uid", session.getUid());
        params.put("hid", session.getHid());
        params.put("tid", session.mTID);
        params.put("protocol", "" + parameters.protocol);
        params.put("url", parameters.getPlayUrl());
        params.put("mi", bean.mediaAssets);
        // Whole seconds, truncated: a duration of 90500 becomes "90".
        params.put("mdr", String.valueOf(TimeUnit.MILLISECONDS.toSeconds(duration)));
        params.put("casttype", String.valueOf(parameters.castType));
        // The real session ID wins whenever it is non-empty. Otherwise the plain sessionID is
        // sent, even if that is null.
        params.put("s", !TextUtils.isEmpty(parameters.realSessionID) ? parameters.realSessionID : parameters.sessionID);
        params.put("mimetype", String.valueOf(parameters.mimeType));
        params.put("version", "3.1");
        params.put("sdk_ver", Utils.getAllVersion());
        params.put("m_mac", bean.sourceMac);
        params.put("oaid", bean.sourceOaid);
        params.put("imei", bean.sourceImei);
        params.put("idfa", bean.sourceIdfa);
        params.put("anid", Utils.getAidMd5(Utils.getApplication()));
        params.put("mc", MacAddressUtil.getMc(Utils.getApplication()));
        params.put("phone", Utils.getPhoneMd5());
        // An empty string is sent when no "user_id" preference is stored.
        params.put("lbid", Preference.getInstance().getString("user_id", ""));
        // The apk_ver key is present only in the standalone build; otherwise it is absent from the
        // map.
        if (ConfigControl.IS_STANDALONE_APK) {
            params.put("apk_ver", "" + Utils.getVersionCode(Utils.getApplication()));
        }
        return Utils.getMapParams(params);
    }

    private String buildCibnControlParams(OutParameters parameters, ParamBean bean) {
        if (bean == null) {
            SinkLog.debug(TAG, "getCIBNCastControlUrl,value is invalid");
            return null;
        }
        Map<String, String> params = new HashMap<>();
        // The receiver-side identity comes from the session and the sender-side identity from the
        // cast parameters.
        params.put("rappid", Session.getInstance().mAppId);
        params.put("suid", parameters.sourceUid);
        params.put("ruid", Session.getInstance().getUid());
        params.put("url", parameters.getPlayUrl());
        params.put("sappid", bean.sappid);
        params.put("media_code", bean.mediaCode);
        params.put("media_seriescode", bean.mediaScode);
        params.put("media_cpcode", bean.mediaCpcode);
        return Utils.getMapParams(params);
    }


    public void cancelControlServer() {
        SinkLog.debug(TAG, "cancelControlServer");
        if (cloudControl != null) {
            // Each release cancels that control's pending HTTP job. The objects stay usable, since
            // the fields are not cleared.
            cloudControl.release();
        }
        if (localControl != null) {
            localControl.release();
        }
    }
}
