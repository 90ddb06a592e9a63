/*
 * Builds and sends the temporary rights request for the device currently casting to this sink.
 * requestTempAuth filters out unwanted casts, copies source details from OutParameters into a
 * TempAuthBean, and overlays uuid, tid and session id from the mirror app data. requestVipInfo
 * then adds this sink's Session identity and posts the form through AsyncManager. The reply goes
 * to a TempAuthCallback, which may call the refreshListener held by this singleton.
 */
package com.hpplay.sdk.sink.auth;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.enterprise.TempAuthBean;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class TempAuthManager {
    private static final String tag = "SourceTempAuthSDK";
    private static final String protocolVersion = "1.0";

    /**
     * These are the keys looked up in the mirrorAppdata map passed to requestTempAuth.
     */
    public static final String uuidKey = "source_uuid";
    public static final String sessionKey = "source_session";
    public static final String tidKey = "source_tid";

    private static TempAuthManager instance = null;

    private TempAuthManager() {
    }

    /**
     * Lazily creates the single shared instance; it is synchronized so two threads cannot each
     * create one.
     */
    public static synchronized TempAuthManager getInstance() {
        if (instance == null) {
            instance = new TempAuthManager();
        }
        return instance;
    }

    /**
     * Package-private so TempAuthCallback can call it after an expired-token reply. If it is null,
     * that reply is simply dropped.
     */
    TokenRefreshListener refreshListener;

    public void setRefreshListener(TokenRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Returns without sending a request when outParameters is null, for protocol 2 or 5, for
     * mirror audio, or when no uuid is found.
     */
    public void requestTempAuth(OutParameters outParameters, Context mContext, HashMap<String, String> mirrorAppdata) {
        if (outParameters == null) {
            SinkLog.w(tag, "requestTemAuth,playInfo is invalid");
            return;
        }
        if (outParameters.protocol == 2 || outParameters.protocol == 5) {
            return;
        }
        // mirror cast (2) carrying audio (101)
        if (2 == outParameters.castType && 101 == outParameters.mimeType) {
            SinkLog.i(tag, "requestTemAuth,mirror audio not request tem auth");
            return;
        }
        TempAuthBean authBean = buildTempAuthBean(outParameters);
        // buildTempAuthBean does not fill uuid, tid or sessionId, so in this method this map is
        // their only source. A missing key leaves the field null.
        if (mirrorAppdata != null) {
            authBean.uuid = mirrorAppdata.get(uuidKey);
            authBean.tid = mirrorAppdata.get(tidKey);
            authBean.sessionId = mirrorAppdata.get(sessionKey);
        }
        // A uuid is required, and this method reads it only from mirrorAppdata.
        if (TextUtils.isEmpty(authBean.uuid)) {
            SinkLog.w(tag, "requestTemAuth, uuid is invalid");
            return;
        }
        // The session id from the app data wins; the protocol's realSessionID is only a fallback.
        if (TextUtils.isEmpty(authBean.sessionId)) {
            authBean.sessionId = outParameters.realSessionID;
        }
        requestVipInfo(authBean, mContext);
    }

    private TempAuthBean buildTempAuthBean(OutParameters outParameters) {
        TempAuthBean authBean = new TempAuthBean();
        //source info
        authBean.sourceHid = outParameters.sourceHID;
        authBean.sourceMac = outParameters.sourceMac;
        // sourceId is copied only for source device type 101; for any other type it keeps the
        // bean's default.
        if (outParameters.sourceDeviceType == 101) {
            authBean.sourceId = outParameters.sourceID;
        }
        authBean.sourceUid = outParameters.sourceUid;
        authBean.sourceIp = outParameters.sourceIp;
        authBean.castType = outParameters.castType;
        authBean.protocol = outParameters.protocol;
        authBean.sourceChannel = outParameters.sourceChannel;
        authBean.sourceDeviceName = outParameters.sourceDeviceName;
        return authBean;
    }

    private void requestVipInfo(TempAuthBean authBean, Context mContext) {
        if (authBean == null) {
            SinkLog.w(tag, "requestSourceVipInfo sourceTemAuthBean is null");
            return;
        }
        // The form pairs this sink's Session identity (uid, appid, token) with the source's
        // identity taken from the bean.
        Map<String, String> param = new HashMap<String, String>();
        Session session = Session.getInstance();
        param.put("uid", session.getUid());
        param.put("appid", session.mAppId);
        param.put("token", session.mToken);
        param.put("suid", authBean.sourceUid);
        param.put("stid", authBean.tid);
        param.put("uuid", authBean.uuid);
        param.put("ssid", authBean.sessionId);
        param.put("sappid", authBean.sourceChannel);
        // castType is sent as its decimal string; for example, 2 becomes "2".
        param.put("st", authBean.castType + "");
        param.put("pro_ver", protocolVersion);
        param.put("sdk_ver", Utils.getAllVersion());
        if (ConfigControl.IS_LEBO_APK) {
            param.put("apk_ver", Utils.getVersionCode(mContext) + "");
        }
        // The debug line logs a copy of the map with the token removed, so the token is not
        // written to the log.
        Map<String, String> logParam = new HashMap<String, String>(param);
        logParam.remove("token");
        SinkLog.debug(tag, "requestSourceVipInfo " + ApiUrls.SOURCE_VIP_INFO_URL + "?" + Utils.getMapParams(logParam));
        AsyncHttpParameter httpParameter = new AsyncHttpParameter(ApiUrls.SOURCE_VIP_INFO_URL, Utils.getMapParams(param));
        httpParameter.in.requestMethod = 1;
        TempAuthCallback callback = new TempAuthCallback(this, mContext, authBean);
        // Queued under the name vipInf. The callback keeps the bean, so the reply is stored under
        // this request's sourceUid.
        AsyncManager.getInstance().exeHttpTaskWithoutParallel("vipInf", httpParameter, callback);
    }

}
