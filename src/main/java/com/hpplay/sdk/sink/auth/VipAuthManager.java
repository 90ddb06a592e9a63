/*
 * Logs this sink into VIP rights with a uuid and ssid, keeps the last setting, and reports results
 * through Session's listeners. login and loginWithIds save the ids to Preference before sending,
 * while vipAuth resends the saved ids without rewriting them. Each request tries to cancel the
 * previous job before starting. VipAuthCallback reads listener and session from this singleton to
 * clear, update or report rights.
 */
package com.hpplay.sdk.sink.auth;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.jobs.AsyncHttpJob;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.feature.IBusinessCallback;
import com.hpplay.sdk.sink.feature.VipAuthSetting;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.ApiSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VipAuthManager {
    private static final String tag = "VipAuthSDK";
    private static VipAuthManager instance = null;
    /**
     * Read by VipAuthCallback. When it is null, token-refresh and success events are dropped.
     */
    VipAuthListener listener;
    /**
     * Holds the last setting passed to requestVipAuth and becomes null after logout; getUuid and
     * isLoggedOut are derived from it.
     */
    private VipAuthSetting setting;

    private VipAuthManager() {
    }

    public static synchronized VipAuthManager getInstance() {
        if (instance == null) {
            instance = new VipAuthManager();
        }
        return instance;
    }


    /**
     * Captured once when the singleton is created; VipAuthCallback also reads it for the context
     * and the uid.
     */
    Session session = Session.getInstance();

    public void setListener(VipAuthListener listener) {
        this.listener = listener;
    }

    public VipAuthSetting getSetting() {
        return setting;
    }

    public String getUuid() {
        if (setting == null) {
            return null;
        }
        return setting.uuid;
    }

    public void loginWithIds(String ssid, String uuid) {
        VipAuthSetting setting = new VipAuthSetting();
        setting.ssid = ssid;
        setting.uuid = uuid;
        login(setting);
    }

    public void login(VipAuthSetting setting) {
        requestVipAuth(setting, false);
    }

    /**
     * Replays the last saved ids, sending empty strings if none were saved. The request is made
     * only if the VipAuthSetting class can be found at runtime.
     */
    public void vipAuth() {
        SinkLog.i(tag, "vipAuth");
        String uuid = Preference.getInstance().getString("user_id", "");
        String ssid = Preference.getInstance().getString("user_session_id", "");
        if (ApiSupport.findClassByName("com.hpplay.sdk.sink.feature.VipAuthSetting")) {
            VipAuthSetting setting = new VipAuthSetting();
            setting.uuid = uuid;
            setting.ssid = ssid;
            requestVipAuth(setting, true);
        }
    }

    private void requestVipAuth(VipAuthSetting setting, boolean reconnect) {
        // Only a fresh login overwrites the saved ids; on the replay path they were just read from
        // there.
        if (!reconnect) {
            Preference.getInstance().putString("user_id", setting == null ? "" : setting.uuid);
            Preference.getInstance().putString("user_session_id", setting == null ? "" : setting.ssid);
        }
        // The setting is stored before any reply arrives. getUuid therefore reports the new uuid
        // while the request is pending, and it stays after any rejected reply other than 404.
        this.setting = setting;
        Map<String, String> param = new HashMap<>();
        param.put("uid", session.getUid());
        param.put("appid", session.mAppId);
        param.put("token", session.mToken);
        param.put("tid", session.mTID);
        param.put("uuid", setting == null ? "" : setting.uuid);
        param.put("ssid", setting == null ? "" : setting.ssid);
        param.put("sdk_ver", Utils.getAllVersion());
        String localSuperDID = Preference.getInstance().getString("super_device_id", "");
        // ehid prefers a saved super device id and falls back to the enterprise company account
        // when none is saved.
        param.put("ehid", TextUtils.isEmpty(localSuperDID) ? EnterpriseAuthManager.getInstance().getNewCompanyAccount() : localSuperDID);
        param.put("hid", session.getHid());
        if (ConfigControl.IS_LEBO_APK) {
            param.put("apk_ver", Utils.getVersionCode(session.mContext) + "");
        }
        Map<String, String> logParam = new HashMap<>(param);
        logParam.remove("token");
        SinkLog.debug(tag, "param = " + Utils.getMapParams(logParam));
        AsyncHttpParameter httpParameter = new AsyncHttpParameter(ApiUrls.VIP_AUTH_URL, Utils.getMapParams(param));
        httpParameter.in.requestMethod = 1;
        VipAuthCallback callback = new VipAuthCallback(this);
        // The previous job is cancelled first. An exception from cancel is only logged, so the new
        // request still goes out.
        try {
            if (job != null) {
                job.cancel(true);
            }
        } catch (Exception e) {
            SinkLog.w(tag, e);
        }
        // The returned job is kept so that the next call can cancel it.
        job = AsyncManager.getInstance().exeHttpTaskMainCallback("lgVip", httpParameter, callback);
    }

    private AsyncHttpJob job;

    /**
     * Sends null to the rights listener and empties the stored rights for this sink's uid; the
     * callback uses this whenever a reply is rejected.
     */
    final void clearAuth() {
        callBackRights(null);
        RightsManager.getInstance().updateVipInfo(session.getUid(), null);
    }

    void callBackRights(String request) {
        if (session.mRightsListener != null) {
            SinkLog.i(tag, "callBackRights");
            session.mRightsListener.onRightsCallback(request);
        }
    }

    /**
     * True when there is no setting or its uuid is empty, so a login with an empty uuid also
     * counts as logged out.
     */
    public boolean isLoggedOut() {
        return TextUtils.isEmpty(getUuid());
    }

    /**
     * login(setting) reads the field that was just set to null. It therefore sends a request with
     * an empty uuid and ssid and saves those empty values to Preference.
     */
    public void logout() {
        SinkLog.i(tag, "logout");
        this.setting = null;
        RightsManager.getInstance().updateVipInfo(session.getUid(), null);
        login(setting);
    }

    // Tells the app that the user has to log in again
    public void callBackVipStatus(int type) {
        IBusinessCallback businessCallback = session.mBusinessCallback;
        if (businessCallback != null) {
            JSONObject jobject = new JSONObject();
            try {
                // The app receives {"type":3,"content":"","logout_type":type} as action event 2;
                // VipAuthCallback passes 2 for a 404.
                jobject.put("type", 3);
                jobject.put("content", "");
                jobject.put("logout_type", type);
            } catch (Exception e) {
                // A JSON failure abandons the callback instead of sending a partial object.
                SinkLog.w(tag, "callBackVipStatus, " + e);
                return;
            }
            SinkLog.i(tag, "callBackVipStatusToApp jsonObject " + jobject.toString());
            businessCallback.onActionEvent(2, jobject.toString());
        } else {
            SinkLog.i(tag, "callBackVipStatusToApp, businessCallback is null");
        }
    }
}
