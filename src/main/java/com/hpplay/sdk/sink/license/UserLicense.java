/*
 * User licensing: requestLicense sends appId, openId and uid with an uppercase MD5 sign, and
 * UserLicenseListener passes the plain reply to parseLicense. Unlike OnlineLicense, the reply is
 * not signature-checked. The window is kept as two long values compared with
 * System.currentTimeMillis. Results are saved AES-encrypted under key_user_lcs_data and reloaded
 * by readCachedLicense.
 */
package com.hpplay.sdk.sink.license;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.AesUtils;
import com.hpplay.sdk.sink.util.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户授权管理类
 */

public class UserLicense implements License {
    private static final String TAG = "UserLicenseManager";
    /**
     * The -1 defaults make checkLicense fail on authCode first and, if authCode were 0, on the end
     * bound.
     */
    private int authCode = -1;
    private long startTime = -1;
    private long endTime = -1;

    @Override
    public void requestLicense(final LicenseCallback callback) {
        // 请求参数
        Session session = Session.getInstance();
        // Insertion order fixes the signed string as appId, openId, uid; sign is added after
        // hashing, so it is never part of its own input.
        Map<String, String> params = new LinkedHashMap();
        params.put("appId", session.mAppId);
        params.put("openId", getOpenId());
        params.put("uid", session.getUid());
        // The app secret goes only into the hashed string and is not sent; if the hash is empty,
        // the request goes out unsigned.
        String orgin = Utils.getMapParamsWithoutEmpty(params) + "&appSecret=" + Utils.getAppSecret();
        String verifyFile = EncryptUtil.md5EncryData(orgin);
        if (!TextUtils.isEmpty(verifyFile)) {
            params.put("sign", verifyFile.toUpperCase());
        }
        String paramsValue = Utils.getMapParams(params);
        String url = CloudAPI.sUserLicenseUrl;
        SinkLog.online(TAG, "requestLicense " + paramsValue);
        // The body is sent as plain parameters, without HttpEncrypt and with the default request
        // method.
        AsyncHttpParameter httpParameter = new AsyncHttpParameter(url, paramsValue);
        UserLicenseListener listener = new UserLicenseListener(this, callback);
        AsyncManager.getInstance().exeHttpTaskMainCallback(
                "URLcs", httpParameter, listener);
    }

    private String getOpenId() {
        if (!Preference.checkFeature("key_permission_sn")) {
            return "";
        }
        return Preference.getInstance().getString("key_permission_sn", "");
    }

    final boolean parseLicense(String result, LicenseCallback callback) {
        if (TextUtils.isEmpty(result)) {
            SinkLog.w(TAG, "parseLicense,json is invalid");
            return false;
        }
        try {
            JSONObject json = new JSONObject(result);
            // Status comes from the code field here, not status; a non-200 code falls back to the
            // cached window just as in OnlineLicense.
            int status = json.optInt("code");
            if (status != 200) {
                SinkLog.w(TAG, "parseLicense, error code:" + status);
                if (checkLicense()) {
                    // 请求失败但本地缓存授权未过期，返回授权成功
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    return true;
                }
                return false;
            }
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                SinkLog.w(TAG, "parseLicense, error data");
                return false;
            }
            int authCode = data.optInt("authCode", -1);
            // Missing times read as 0: a startTime of 0 never blocks, but an endTime of 0 makes
            // every later check fail on the end bound.
            long startTime = data.optLong("startTime");
            long endTime = data.optLong("endTime");
            updateLicense(authCode, startTime, endTime);
            saveLicense(authCode, startTime, endTime);
            if (callback != null) {
                // Any parsed data returns true, even with a non-zero authCode, which goes to
                // onError2.
                if (authCode != 0) {
                    callback.onError2(authCode);
                } else {
                    callback.onSuccess();
                }
            }
            return true;
        } catch (Exception e) {
            SinkLog.w(TAG, "parseLicense,error :" + e);
        }
        return false;
    }

    /**
     * Failures are only logged, leaving memory updated but the cache unchanged.
     */
    private void saveLicense(int authCode, long startTime, long endTime) {
        JSONObject json = new JSONObject();
        try {
            json.put("authCode", authCode);
            json.put("startTime", startTime);
            json.put("endTime", endTime);
            String licenseCrypt = AesUtils.encryptAES(json.toString());
            Preference.getInstance().putString("key_user_lcs_data", licenseCrypt);
        } catch (Exception e) {
            SinkLog.w(TAG, "saveLicense,error :" + e);
        }
    }

    private void updateLicense(int authCode, long startTime, long endTime) {
        this.authCode = authCode;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public void readCachedLicense() {
        try {
            String licenseCrypt = Preference.getInstance().getString("key_user_lcs_data", null);
            if (TextUtils.isEmpty(licenseCrypt)) {
                return;
            }
            String licenseData = AesUtils.decryptAES(licenseCrypt);
            SinkLog.debug(TAG, "getCachedLicense, license :" + licenseData);
            JSONObject json = new JSONObject(licenseData);
            int authCode = json.optInt("authCode", -1);
            // Same defaults as parseLicense: a missing authCode is -1 and missing times are 0.
            long startTime = json.optLong("startTime");
            long endTime = json.optLong("endTime");
            updateLicense(authCode, startTime, endTime);
        } catch (Exception e) {
            SinkLog.w(TAG, "getCachedLicense,error :" + e);
        }
    }

    @Override
    public boolean checkLicense() {
        if (this.authCode != 0) {
            SinkLog.i(TAG, "checkLicense fail, authCode :" + this.authCode);
            return false;
        }
        long time = System.currentTimeMillis();
        // 如果当前日期早于开始日期，则未授权
        if (time < this.startTime) {
            SinkLog.w(TAG, "checkLicense fail, wrong start time");
            return false;
        }
        // 如果当前日期晚于结束日期，则未授权
        if (time > this.endTime) {
            SinkLog.w(TAG, "checkLicense fail, wrong end time");
            return false;
        }
        return true;
    }
}
