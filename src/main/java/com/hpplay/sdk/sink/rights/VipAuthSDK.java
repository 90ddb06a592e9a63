/*
 * Sends the VIP authorization request for the current session and user, checks the signature of
 * the response, and passes the granted rights to RightsManager, the session's rights listener and
 * the IVipAuthCallback. One shared instance holds the last VipAuthSetting, which getVUUID reads,
 * and the HTTP job in flight, which each new login cancels before it starts another. The public
 * login saves the user fields in Preference, and vipAuth later reads uuid and ssid back from there
 * and sends the request again without rewriting them. A 404 answer logs the user out and reports
 * logout type 2 to the business callback.
 */
package com.hpplay.sdk.sink.rights;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.jobs.AsyncHttpJob;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.feature.IBusinessCallback;
import com.hpplay.sdk.sink.feature.VipAuthSetting;
import com.hpplay.sdk.sink.rights.bean.VipAuthResultBean;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.ApiSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VipAuthSDK {
    private static final String TAG = "VipAuthSDK";
    private static VipAuthSDK sInstance;
    /**
     * Taken from Session.getInstance() when the singleton is built, it supplies uid, appid, token,
     * tid, hid and the context for every request, and the listeners for every callback.
     */
    Session mSession = Session.getInstance();
    /**
     * The last HTTP job started, kept only so the next login can cancel it.
     */
    private AsyncHttpJob mAsyncTask;
    /**
     * Null until a login and again after logout; the public login stores whatever it is given,
     * null included.
     */
    private VipAuthSetting mVipAuthSetting;
    IVipAuthCallback mIVipAuthCallback;

    private VipAuthSDK() {
    }

    /**
     * Creates the single instance on first use; synchronized so that two first calls at the same
     * time can't each build one.
     */
    public synchronized static VipAuthSDK getInstance() {
        if (sInstance == null) {
            sInstance = new VipAuthSDK();
        }
        return sInstance;
    }

    public void setIVipAuthCallback(IVipAuthCallback iVipAuthCallback) {
        this.mIVipAuthCallback = iVipAuthCallback;
    }

    public VipAuthSetting getVipAuthSetting() {
        return mVipAuthSetting;
    }

    /**
     * Returns null both when no setting is held and when the held setting has no uuid.
     */
    public String getVUUID() {
        if (mVipAuthSetting == null) {
            return null;
        } else {
            return mVipAuthSetting.uuid;
        }
    }

    /**
     * This public entry saves uuid, ssid, nickName and userImgUrl in Preference before the
     * request, and writes empty strings for all four when the setting is null.
     */
    public void loginVipAuth(VipAuthSetting vipAuthSetting) {
        loginVipAuth(vipAuthSetting, false);
    }

    /**
     * Runs the VIP auth again with the uuid and ssid stored by the last login
     */
    public void vipAuth() {
        SinkLog.i(TAG, "vipAuth");
        String uuid = Preference.getInstance().getString("user_id", "");
        String ssid = Preference.getInstance().getString("user_session_id", "");
        // Nothing is sent when VipAuthSetting can't be found by name, even if stored values exist.
        if (!ApiSupport.findClassByName("com.hpplay.sdk.sink.feature.VipAuthSetting")) {
            return;
        }
        // Only uuid and ssid are restored, so this setting has no nickName or userImgUrl; passing
        // isInternal as true leaves the stored preferences untouched.
        VipAuthSetting vipAuthSetting = new VipAuthSetting();
        vipAuthSetting.uuid = uuid;
        vipAuthSetting.ssid = ssid;
        loginVipAuth(vipAuthSetting, true);
    }

    private void loginVipAuth(final VipAuthSetting vipAuthSetting, final boolean isInternal) {
        if (!isInternal) {
            Preference.getInstance().putString("user_id", vipAuthSetting == null ? "" : vipAuthSetting.uuid);
            Preference.getInstance().putString("user_session_id", vipAuthSetting == null ? "" : vipAuthSetting.ssid);
            Preference.getInstance().putString("user_nick_name", vipAuthSetting == null ? "" : vipAuthSetting.nickName);
            Preference.getInstance().putString("user_img_url", vipAuthSetting == null ? "" : vipAuthSetting.userImgUrl);
        }
        // The held setting is replaced before the request, so getVUUID reports the new user while
        // the response is pending and also if the request fails.
        this.mVipAuthSetting = vipAuthSetting;
        Map<String, String> map = new HashMap<>();
        map.put("uid", mSession.getUid());
        map.put("appid", mSession.mAppId);
        map.put("token", mSession.mToken);
        map.put("tid", mSession.mTID);
        map.put("uuid", vipAuthSetting == null ? "" : vipAuthSetting.uuid);
        String ssid = vipAuthSetting == null ? "" : vipAuthSetting.ssid;
        // The ssid goes to AsyncManager before the job starts, and a null setting gives an empty
        // string.
        AsyncManager.getInstance().setLeboToken(ssid);
        map.put("ssid", ssid);
        map.put("sdk_ver", Utils.getAllVersion());
        // ehid uses the stored super_device_id, and falls back to EnterpriseAuthManager's new
        // company account only when that value is empty.
        String companyAccount = Preference.getInstance().getString("super_device_id", "");
        map.put(
                "ehid",
                TextUtils.isEmpty(companyAccount) ? EnterpriseAuthManager.getInstance().getNewCompanyAccount() : companyAccount
        );
        map.put("hid", mSession.getHid());
        // apk_ver is added only when ConfigControl.isLeboApk is set.
        if (ConfigControl.isLeboApk) {
            map.put("apk_ver", Utils.getVersionCode(mSession.mContext) + "");
        }
        // token and ssid are left out of the log
        Map<String, String> logMap = new HashMap<>(map);
        logMap.remove("token");
        logMap.remove("ssid");
        SinkLog.online(TAG, "param = " + Utils.getMapParams(logMap));
        AsyncHttpParameter parameter = new AsyncHttpParameter(RightsCloudAPI.sVipAuth, Utils.getMapParams(map));
        parameter.in.requestMethod = 1;
        try {
            // An earlier job still running is cancelled, so only the newest login is acted on; the
            // listener treats resultType 2 as a cancelled request and returns.
            if (mAsyncTask != null) {
                mAsyncTask.cancel(true);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        mAsyncTask = AsyncManager.getInstance().exeHttpTaskMainCallback("lgVip", parameter, new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter para) {
                SinkLog.debug(TAG, "onRequestResult = " + para.out.result);
                // resultType 2 is logged and dropped, and any type other than 0 or 2 is ignored
                // without a log, so no callback fires for it.
                if (para.out.resultType == 2) {
                    SinkLog.w(TAG, "onRequestResult cancel request");
                    return;
                }
                if (para.out.resultType == 0) {
                    VipAuthResultBean mResultBean = VipAuthResultBean.formJson(para.out.result);
                    if (mResultBean != null) {
                        // On 404 the login is cleared through logout, the business callback is
                        // told logout type 2, and empty rights are sent.
                        if (mResultBean.status == 404) {
                            logout();
                            callBackVipStatus(2);
                            callBackEmptyRight();
                            return;
                        } else {
                            // On 401 or 410 the callback is only asked to refresh the token; no
                            // rights callback is made and the held setting stays.
                            if (mResultBean.status == 401 || mResultBean.status == 410) {
                                if (mIVipAuthCallback != null) {
                                    mIVipAuthCallback.refreshToken();
                                }
                                return;
                            }
                        }
                    }
                    // A body that can't be parsed, any status other than 200, or missing data all
                    // end with empty rights.
                    if (mResultBean == null || mResultBean.status != 200 || mResultBean.data == null) {
                        SinkLog.i(TAG, "onRequestResult data is illegal argument");
                        callBackEmptyRight();
                        return;
                    }
                    String authInfoSign = VipUtils.getVipAuthInfoSign(mSession.mContext, mResultBean.data.stime, para.out.result);
                    boolean signMismatch;
                    // With no sign from the server, the response passes only if the local sign is
                    // empty too, that is, when authinfo is missing or has no entries. With a sign,
                    // the response passes if it matches either the plain or the Lebo-style sign,
                    // ignoring case.
                    if (TextUtils.isEmpty(mResultBean.data.sign)) {
                        signMismatch = !TextUtils.isEmpty(authInfoSign);
                    } else {
                        signMismatch = !mResultBean.data.sign.equalsIgnoreCase(authInfoSign)
                                && !mResultBean.data.sign.equalsIgnoreCase(VipUtils.getVipAuthInfoLeBoSign(mSession.mContext, mResultBean.data.stime, para.out.result));
                    }
                    if (signMismatch) {
                        SinkLog.i(TAG, "vipAuth sign not pass ");
                        callBackEmptyRight();
                        return;
                    }
                    // Only a response that passed every check gets here: RightsManager receives
                    // the authinfo for the current uid, the rights listener receives the raw body,
                    // and then success receives the data entity.
                    RightsManager.getSingleInstance().setReceiveVipInfo(mSession.getUid(), mResultBean.data.authinfo);
                    callBackRights(para.out.result);
                    if (mIVipAuthCallback != null) {
                        mIVipAuthCallback.success(mResultBean.data);
                    }
                }
            }
        });
    }


    /**
     * Return an empty right
     */
    final void callBackEmptyRight() {
        // The listener receives null rather than an empty body, and the stored VIP info for the
        // current uid is cleared as well.
        callBackRights(null);
        RightsManager.getSingleInstance().setReceiveVipInfo(mSession.getUid(), null);
    }

    final void callBackRights(String result) {
        // Does nothing without a listener; otherwise result is the whole response body, or null
        // for empty rights.
        if (mSession.mRightsListener != null) {
            SinkLog.i(TAG, "callBackRights");
            mSession.mRightsListener.onRightsCallback(result);
        }
    }

    public boolean isLogin() {
        return TextUtils.isEmpty(getVUUID());
    }

    public void logout() {
        SinkLog.online(TAG, "logout");
        // The setting is cleared first, so the public login below writes empty strings to all four
        // user preferences and sends a request with an empty uuid and ssid.
        mVipAuthSetting = null;
        RightsManager.getSingleInstance().setReceiveVipInfo(mSession.getUid(), null);
        loginVipAuth(mVipAuthSetting);
        AsyncManager.getInstance().setLeboToken("");
    }

    /**
     * Reports a VIP logout to the business callback, with type sent as logout_type
     */
    public void callBackVipStatus(int type) {
        IBusinessCallback businessCallback = mSession.mBusinessCallback;
        if (businessCallback == null) {
            SinkLog.i(TAG, "callBackVipStatusToApp, businessCallback is null");
            return;
        }
        // For type 2 the event text is {"type":3,"content":"","logout_type":2}, sent to
        // onActionEvent with action 2; if building the JSON fails, nothing is sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 3);
            jsonObject.put("content", "");
            jsonObject.put("logout_type", type);
        } catch (Exception e) {
            SinkLog.w(TAG, "callBackVipStatus, " + e);
            return;
        }
        SinkLog.i(TAG, "callBackVipStatusToApp jsonObject " + jsonObject.toString());
        businessCallback.onActionEvent(2, jsonObject.toString());
    }


    /**
     * Receives the result of each request: success fires only after the sign check passes, and
     * refreshToken fires on status 401 or 410. Neither fires when empty rights are sent.
     */
    public interface IVipAuthCallback {
        /**
         * 授权成功
         */
        void success(VipAuthResultBean.VipAuthDataEntity result);

        /**
         * 授权失败,需要重试
         */
        void refreshToken();
    }


}
