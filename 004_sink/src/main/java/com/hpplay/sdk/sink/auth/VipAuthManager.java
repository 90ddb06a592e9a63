/*
 * Runs the sink's VIP rights query as a process-wide singleton. authenticate, authenticateByIds
 * and logout store the given ids in preferences, while autoAuth replays the stored ids without
 * rewriting them. All of them end in requestAuth, which posts the ids plus session values from
 * SessionManager to AuthServerUrls.vipAuthUrl. VipAuthRequestListener handles the answer and calls
 * back into clearAuth, callBackRights, logout and callBackVipStatus. The last setting passed is
 * kept for getUuid and isUuidEmpty.
 */
package com.hpplay.sdk.sink.auth;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.config.ConfigControl;
import com.hpplay.sdk.sink.feature.IBusinessCallback;
import com.hpplay.sdk.sink.feature.VipAuthSetting;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.upgrade.support.ApiSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VipAuthManager {

    private static final String TAG = "VipAuthSDK";

    private static VipAuthManager instance = null;

    /**
     * Package-visible so VipAuthRequestListener can report success or a token refresh; it may stay
     * null, and the listener checks for that.
     */
    VipAuthCallback callback;

    SessionManager appStore = SessionManager.getInstance();

    /**
     * Set on every requestAuth call, including to null from logout; getUuid and isUuidEmpty read
     * it.
     */
    private VipAuthSetting setting;

    public static synchronized VipAuthManager getInstance() {
        if (instance == null) {
            instance = new VipAuthManager();
        }
        return instance;
    }

    private VipAuthManager() {
    }

    /**
     * 设置VIP鉴权的回调
     */
    public void setCallback(VipAuthCallback callback) {
        this.callback = callback;
    }

    public VipAuthSetting getSetting() {
        return setting;
    }

    public String getUuid() {
        return setting == null ? null : setting.uuid;
    }

    /**
     * @param ssid sessionId
     * @param uuid 用户名
     */
    public void authenticateByIds(String ssid, String uuid) {
        VipAuthSetting vipSetting = new VipAuthSetting();
        vipSetting.ssid = ssid;
        vipSetting.uuid = uuid;
        authenticate(vipSetting);
    }


    /**
     * 根据VipAuthSetting设置类来进行VIP权益的查询
     */
    public void authenticate(VipAuthSetting setting) {
        requestAuth(setting, false);
    }


    /**
     * Replays the ids stored by an earlier authenticate call, e.g. after
     * authenticateByIds("s1","u1") it sends uuid u1 and ssid s1. It runs only when ApiSupport
     * finds the VipAuthSetting class, and passes isAuth true so the preferences stay untouched.
     */
    public void autoAuth() {
        SinkLog.i(TAG, "vipAuth");
        String userId = Preference.getInstanceFromApp().getString("user_id", "");
        String sessionId = Preference.getInstanceFromApp().getString("user_session_id", "");
        if (ApiSupport.findClassByName("com.hpplay.sdk.sink.feature.VipAuthSetting")) {
            VipAuthSetting setting = new VipAuthSetting();
            setting.uuid = userId;
            setting.ssid = sessionId;
            requestAuth(setting, true);
        }
    }

    private AsyncTask requestTask;

    /**
     * isAuth false means the caller supplied new ids, so they are persisted for autoAuth; a null
     * setting stores and sends empty strings.
     */
    private void requestAuth(VipAuthSetting setting, boolean isAuth) {
        if (!isAuth) {
            Preference.getInstanceFromApp().putString2("user_id", setting == null ? "" : setting.uuid);
            Preference.getInstanceFromApp().putString2("user_session_id", setting == null ? "" : setting.ssid);
        }
        this.setting = setting;
        Map<String, String> param = new HashMap<>();
        param.put("uid", appStore.getUid());
        param.put("appid", appStore.appId);
        param.put("token", appStore.token);
        param.put("tid", appStore.tid);

        param.put("uuid", setting == null ? "" : setting.uuid);
        param.put("ssid", setting == null ? "" : setting.ssid);
        param.put("sdk_ver", SinkUtils.getSdkVersionString());
        // ehid prefers the stored super_device_id and falls back to the enterprise company account
        // only when that is empty.
        String superDeviceId = Preference.getInstanceFromApp().getString("super_device_id", "");
        param.put("ehid", TextUtils.isEmpty(superDeviceId) ? EnterpriseAuthManager.getInstance().getNewCompanyAccount() : superDeviceId);
        param.put("hid", appStore.getHid());
        if (ConfigControl.isLeboApk) {
            param.put("apk_ver", "" + SinkUtils.getVersionCode(appStore.appContext));
        }
        SinkLog.debug(TAG, "param = " + SinkUtils.mapToQueryString(param));
        AsyncHttpParameter httpParameter = new AsyncHttpParameter(AuthServerUrls.vipAuthUrl,
                SinkUtils.mapToQueryString(param));
        httpParameter.in.requestMethod = 1;
        VipAuthRequestListener listener = new VipAuthRequestListener(this);
        try {
            // Any request still held is cancelled first, so requestTask only refers to the newest
            // query; a failure while cancelling is logged and does not stop the new request.
            if (requestTask != null) {
                requestTask.cancel(true);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        requestTask = AsyncManager.getInstance().exeHttpTask(httpParameter, listener);
    }


    /**
     * Reports null rights to the app's rights callback, then drops the current VIP info for this
     * sink's uid.
     */
    final void clearAuth() {
        callBackRights(null);
        //清除生效VIP权益
        RightsManager.getInstance().setCurrentVipAuthInfo(appStore.getUid(), null);
    }

    void callBackRights(String responseInfo) {
        if (appStore.rightsCallback != null) {
            SinkLog.i(TAG, "callBackRights");
            appStore.rightsCallback.onRightsCallback(responseInfo);
        }
    }

    public boolean isUuidEmpty() {
        return TextUtils.isEmpty(getUuid());
    }

    /**
     * Clears the setting and the current VIP info, then sends a fresh query with empty uuid and
     * ssid, which also overwrites the stored ids with empty strings.
     */
    public void logout() {
        SinkLog.i(TAG, "logout");
        setting = null;
        RightsManager.getInstance().setCurrentVipAuthInfo(appStore.getUid(), null);
        authenticate(setting);
    }


    /**
     * Sends {"type":3,"content":"","logout_type":logoutType} to the business callback as action
     * event 2; for the listener's 404 case that is logout_type 2. Nothing is sent if no business
     * callback is set or the JSON cannot be built.
     */
    public void callBackVipStatus(int logoutType) {
        IBusinessCallback callback = appStore.businessCallback;
        if (callback == null) {
            SinkLog.i(TAG, "callBackVipStatusToApp, businessCallback is null");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 3);
            jsonObject.put("content", "");
            jsonObject.put("logout_type", logoutType);
        } catch (Exception e) {
            SinkLog.w(TAG, "callBackVipStatus, " + e);
            return;
        }
        SinkLog.i(TAG, "callBackVipStatusToApp jsonObject " + jsonObject.toString());
        callback.onActionEvent(2, jsonObject.toString());
    }
}
