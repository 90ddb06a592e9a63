/*
 * Online licensing: requestLicense posts the uid, app id, token and optional serial through
 * HttpEncrypt, and OnlineLicenseListener hands the decoded reply to parseLicense. A reply whose
 * MD5 signature matches sets the in-memory authCode and date window and saves them AES-encrypted.
 * readCachedLicense restores that state on startup. checkLicense decides validity from memory
 * alone, and a failing server status falls back to it.
 */
package com.hpplay.sdk.sink.license;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.rights.RightsCloudAPI;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.AesUtils;
import com.hpplay.sdk.sink.util.HttpEncrypt;
import com.hpplay.sdk.sink.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 在线授权管理类
 */

public class OnlineLicense implements License {
    private static final String TAG = "SDKLicenseManager";
    /**
     * Starts at -1, so checkLicense fails until a cached or server result sets it to 0; a null
     * date means that bound is not checked.
     */
    private int authCode = -1;
    private Date startDate = null;
    private Date endDate = null;

    @Override
    public void requestLicense(final LicenseCallback callback) {
        String sn = getSn();
        Session session = Session.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("uid", session.getUid());
        params.put("appid", session.mAppId);
        params.put("token", session.mToken);
        // lbsn always carries the uid as well; tsn is sent only when a serial is configured.
        params.put("lbsn", session.getUid());
        if (!TextUtils.isEmpty(sn)) {
            params.put("tsn", sn);
        }
        String paramsValue = Utils.getMapParams(params);
        String url = RightsCloudAPI.sLicenseAuth;
        // 日志中不输出token
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        SinkLog.online(TAG, "requestLicense " + Utils.getMapParams(logParams));
        // One encoder encodes the body and builds the headers, and it is handed to the listener to
        // decode the reply.
        HttpEncrypt httpEncrypt = new HttpEncrypt();
        AsyncHttpParameter httpParameter = new AsyncHttpParameter(url, httpEncrypt.encode(paramsValue));
        httpParameter.in.requestMethod = 1;
        httpParameter.in.requestHeaders = httpEncrypt.buildHeader();
        OnlineLicenseListener listener = new OnlineLicenseListener(this, httpEncrypt, sn, session, callback);
        AsyncManager.getInstance().exeHttpTaskMainCallback(
                "RLcs", httpParameter, listener);
    }

    private String getSn() {
        // Returns an empty serial when the key_permission_sn feature is off, even if a value is
        // stored.
        if (!Preference.checkFeature("key_permission_sn")) {
            return "";
        }
        return Preference.getInstance().getString("key_permission_sn", "");
    }

    final boolean parseLicense(String result, String sn, LicenseCallback callback) {
        if (TextUtils.isEmpty(result)) {
            SinkLog.w(TAG, "parseLicense,json is invalid");
            return false;
        }
        try {
            JSONObject json = new JSONObject(result);
            int status = json.optInt("status");
            if (status != 200) {
                SinkLog.w(TAG, "parseLicense, error status:" + status);
                // Returning true here stops the listener from also reporting -100; returning false
                // lets it report.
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
            long stime = data.optLong("stime");
            String startTime = data.optString("startTime");
            String endTime = data.optString("endTime");
            String sign = data.optString("sign");
            // The signed string is authCode, sn, package name and stime, then startTime and
            // endTime when non-empty, then the app secret; authCode 0 with sn S1 starts 0S1
            // followed by the package name. Its lowercase MD5 must equal sign.
            StringBuilder builder = new StringBuilder();
            builder.append(authCode).append(sn).append(Utils.getPackageName()).append(stime);
            if (!TextUtils.isEmpty(startTime)) {
                builder.append(startTime);
            }
            if (!TextUtils.isEmpty(endTime)) {
                builder.append(endTime);
            }
            builder.append(Utils.getAppSecret());
            String verifyFile = EncryptUtil.encryptMD5ToString(builder.toString());
            if (!TextUtils.isEmpty(verifyFile)) {
                verifyFile = verifyFile.toLowerCase();
            }
            if (TextUtils.equals(verifyFile, sign)) {
                // Memory is updated before saving. A non-zero authCode is still a verified reply:
                // it returns true and goes to onError2, which ManagerCallback maps.
                updateLicense(authCode, startTime, endTime);
                saveLicense(authCode, startTime, endTime);
                if (callback != null) {
                    if (authCode != 0) {
                        callback.onError2(authCode);
                    } else {
                        callback.onSuccess();
                    }
                }
                return true;
            } else {
                // A mismatch stores nothing and returns false, so the listener reports -100.
                SinkLog.w(TAG, "parseLicense, sign wrong:" + sign + "/" + verifyFile);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "parseLicense,error :" + e);
        }
        return false;
    }

    /**
     * Only authCode and the two time strings are kept, under key_lcs_data; stime and sign are not
     * stored, and a failure is only logged.
     */
    private void saveLicense(int authCode, String startTime, String endTime) {
        JSONObject json = new JSONObject();
        try {
            json.put("authCode", authCode);
            json.put("startTime", startTime);
            json.put("endTime", endTime);
            String licenseCrypt = AesUtils.encryptAES(json.toString());
            Preference.getInstance().putString("key_lcs_data", licenseCrypt);
        } catch (Exception e) {
            SinkLog.w(TAG, "saveLicense,error :" + e);
        }
    }

    private void updateLicense(int authCode, String startTime, String endTime) {
        this.authCode = authCode;
        // authCode is set before parsing, so a parse error still changes it. A date parsed before
        // the error keeps its new value, while the rest keep their old ones.
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            if (TextUtils.isEmpty(startTime)) {
                this.startDate = null;
            } else {
                // A start with no time part is padded to 00:00:00 and an end to 23:59:59, so a
                // date-only window covers both whole days.
                if (!startTime.contains(":")) startTime = startTime.trim() + " 00:00:00";
                startDate = format.parse(startTime);
            }
            if (TextUtils.isEmpty(endTime)) {
                this.endDate = null;
            } else {
                if (!endTime.contains(":")) endTime = endTime.trim() + " 23:59:59";
                endDate = format.parse(endTime);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "updateLicense,error :" + e);
        }
    }

    @Override
    public void readCachedLicense() {
        try {
            String licenseCrypt = Preference.getInstance().getString("key_lcs_data", null);
            // With no cached data the defaults remain and checkLicense fails; a decrypt or JSON
            // error is logged and leaves the state unchanged.
            if (TextUtils.isEmpty(licenseCrypt)) {
                return;
            }
            String licenseData = AesUtils.decryptAES(licenseCrypt);
            SinkLog.debug(TAG, "getCachedLicense, license :" + licenseData);
            JSONObject json = new JSONObject(licenseData);
            int authCode = json.optInt("authCode", -1);
            // Missing time fields read as empty strings, which clear the matching bound.
            String startTime = json.optString("startTime");
            String endTime = json.optString("endTime");
            updateLicense(authCode, startTime, endTime);
        } catch (Exception e) {
            SinkLog.w(TAG, "getCachedLicense,error :" + e);
        }
    }

    @Override
    public boolean checkLicense() {
        if (this.authCode != 0) {
            SinkLog.w(TAG, "checkLicense fail, authCode :" + this.authCode);
            return false;
        }
        Date nowDate = new Date();
        // 如果当前日期早于开始日期，则未授权
        if (this.startDate != null && nowDate.after(this.startDate) == false) {
            SinkLog.w(TAG, "checkLicense fail, wrong start time");
            return false;
        }
        // 如果当前日期晚于结束日期，则未授权
        if (this.endDate != null && nowDate.before(this.endDate) == false) {
            SinkLog.w(TAG, "checkLicense fail, wrong end time");
            return false;
        }
        return true;
    }
}
