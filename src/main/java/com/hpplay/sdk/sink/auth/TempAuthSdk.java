/*
 * Requests temporary VIP rights tied to a casting source device. requestTempAuth filters out play
 * sessions that need none and builds a TempAuthBean from the play info plus the caller's uuid, tid
 * and session values. requestSourceVipInfo then posts these with the sink's session values to
 * AuthServerUrls.tempAuthUrl. TempAuthRequestListener processes the answer and uses tokenListener,
 * held by this singleton, when the token has expired.
 */
package com.hpplay.sdk.sink.auth;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.auth2.TempAuthBean;
import com.hpplay.sdk.sink.config.ConfigControl;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.HashMap;
import java.util.Map;

public class TempAuthSdk {
    /**
     * Keys the caller's temAuth map must use for the source uuid, tid and session id.
     */
    public static final String uuidKey = "source_uuid";
    public static final String tidKey = "source_tid";
    public static final String sessionKey = "source_session";
    private static final String TAG = "SourceTempAuthSDK";
    private static final String protocolVersion = "1.0";
    /**
     * Package-visible for TempAuthRequestListener, which calls it on code 410; while null, token
     * expiry is only logged.
     */
    TokenRefreshListener tokenListener;
    private static TempAuthSdk instance = null;

    // 获取实例的方法

    public static synchronized TempAuthSdk getInstance() {
        if (instance == null)
            instance = new TempAuthSdk();
        return instance;
    }

    private TempAuthSdk() {
    }

    public void setTokenListener(TokenRefreshListener tokenListener) {
        this.tokenListener = tokenListener;
    }

    /**
     * 执行临时鉴权
     *
     * @param playInfo 片源信息
     * @param temAuth  鉴权参数
     */
    public void requestTempAuth(OutParameters playInfo, Context context, HashMap<String, String> temAuth) {
        // Nothing is requested for a null playInfo, protocols 2 or 5, or castType 2 with mimeType
        // 101. Every other case needs a non-empty bean.uuid, which only temAuth sets here.
        if (playInfo == null) {
            SinkLog.w(TAG, "requestTemAuth,playInfo is invalid");
        } else if (playInfo.protocol == 2 || playInfo.protocol == 5) {
            // protocols 2 and 5 request no temporary auth
        } else if (2 == playInfo.castType && 101 == playInfo.mimeType) {
            SinkLog.i(TAG, "requestTemAuth,mirror audio not request tem auth");
        } else {
            TempAuthBean bean = buildAuthBean(playInfo);
            // Values from temAuth replace the bean's uuid, tid and sessionId even when a key is
            // missing, in which case HashMap.get gives null.
            if (temAuth != null) {
                bean.uuid = temAuth.get(uuidKey);
                bean.tid = temAuth.get(tidKey);
                bean.sessionId = temAuth.get(sessionKey);
            }
            if (TextUtils.isEmpty(bean.uuid)) {
                SinkLog.w(TAG, "requestTemAuth, uuid is invalid");
            } else {
                // Example: temAuth with source_uuid "u" and no source_session sends ssid equal to
                // playInfo.realSessionID.
                if (TextUtils.isEmpty(bean.sessionId)) {
                    bean.sessionId = playInfo.realSessionID;
                }
                requestSourceVipInfo(bean, context);
            }
        }
    }


    /**
     * Copies source identity from the play info; sourceId is copied only when sourceDeviceType is
     * 101, and sourceChannel becomes sourceAppId.
     */
    private TempAuthBean buildAuthBean(OutParameters bundle) {
        TempAuthBean bean = new TempAuthBean();
        bean.sourceHid = bundle.sourceHID;
        bean.sourceMac = bundle.sourceMac;
        if (bundle.sourceDeviceType == 101) {
            bean.sourceId = bundle.sourceID;
        }
        bean.sourceUid = bundle.sourceUid;
        bean.sourceIp = bundle.sourceIp;
        bean.castType = bundle.castType;
        bean.protocol = bundle.protocol;
        bean.sourceAppId = bundle.sourceChannel;
        bean.sourceDeviceName = bundle.sourceDeviceName;
        return bean;
    }

    /**
     * Sends st as the cast type in decimal text and pro_ver as the fixed "1.0"; apk_ver is added
     * only when ConfigControl's apk flag is set.
     */
    private void requestSourceVipInfo(TempAuthBean sourceTemAuthBean, Context context) {
        if (sourceTemAuthBean == null) {
            SinkLog.w(TAG, "requestSourceVipInfo sourceTemAuthBean is null");
            return;
        }
        Map<String, String> param = new HashMap<>();
        SessionManager appStore = SessionManager.getInstance();
        param.put("uid", appStore.getUid());
        param.put("appid", appStore.appId);
        param.put("token", appStore.token);

        param.put("suid", sourceTemAuthBean.sourceUid);
        param.put("stid", sourceTemAuthBean.tid);
        param.put("uuid", sourceTemAuthBean.uuid);
        param.put("ssid", sourceTemAuthBean.sessionId);
        param.put("sappid", sourceTemAuthBean.sourceAppId);
        param.put("st", "" + sourceTemAuthBean.castType);
        param.put("pro_ver", protocolVersion);
        param.put("sdk_ver", SinkUtils.getSdkVersionString());
        if (ConfigControl.isLeboApk) {
            param.put("apk_ver", "" + SinkUtils.getVersionCode(context));
        }
        SinkLog.debug(TAG, "requestSourceVipInfo " + AuthServerUrls.tempAuthUrl + "?"
                + SinkUtils.mapToQueryString(param));
        AsyncHttpParameter httpParameter = new AsyncHttpParameter(AuthServerUrls.tempAuthUrl,
                SinkUtils.mapToQueryString(param));
        httpParameter.in.requestMethod = 1;
        // The listener keeps the bean so rights land under its sourceUid. Requests go through
        // exeHttpTaskWithoutParallel and, unlike in VipAuthManager, an earlier request is not
        // cancelled.
        TempAuthRequestListener listener = new TempAuthRequestListener(this, context, sourceTemAuthBean);
        AsyncManager.getInstance().exeHttpTaskWithoutParallel(httpParameter, listener);
    }


}
