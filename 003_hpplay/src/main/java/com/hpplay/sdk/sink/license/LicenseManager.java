/*
 * Requests a license from the server, checks the response with an MD5 signature, and keeps the
 * result as an authCode with an optional validity window. requestLicense posts uid, appid, token,
 * a device ID and an optional permission serial. parseLicense then verifies the reply,
 * updateLicense sets the in-memory state and saveLicense stores it AES-encrypted in preferences.
 * loadCachedLicense restores that stored state without re-checking any signature. checkLicense
 * answers from memory only, so one of the two must run first for it to return true, and the
 * singleton keeps this state until resetInstance drops it.
 */
package com.hpplay.sdk.sink.license;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.jobs.AsyncHttpJob;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.auth.ApiUrls;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.AesUtils;
import com.hpplay.sdk.sink.util.DeviceProperties;
import com.hpplay.sdk.sink.util.HttpRequestBuilder;
import com.hpplay.sdk.sink.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class LicenseManager {
    private static LicenseManager instance = null;
    /**
     * -1 until a license is loaded; only 0 passes checkLicense.
     */
    private int authCode = -1;
    /**
     * A null bound means no limit on that side.
     */
    private Date startDate = null;
    private Date endDate = null;
    /**
     * Cleared when its result arrives and cancelled when a newer request starts.
     */
    AsyncHttpJob licenseJob;
    private static final String TAG = "LicenseManager";

    private LicenseManager() {
    }

    public synchronized static LicenseManager getInstance() {
        if (instance == null) {
            instance = new LicenseManager();
        }
        return instance;
    }

    /**
     * 请求授权license
     */
    public void requestLicense(final LicenseCallback callback) {

        // Any earlier request is cancelled before a new one is built; a failure to cancel is only
        // logged.
        if (licenseJob != null) {
            try {
                licenseJob.cancel(true);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            licenseJob = null;
        }

        // Empty when the feature is off or nothing is stored; tsn is then not sent and the uid
        // becomes the signed serial.
        final String tsn = getPermissionSn();
        final Session session = Session.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("uid", session.getUid());
        params.put("appid", session.mAppId);
        params.put("token", session.mToken);
        params.put("lbsn", DeviceProperties.getAid(session.mContext));
        if (!TextUtils.isEmpty(tsn)) {
            params.put("tsn", tsn);
        }
        String paras = Utils.getMapParams(params);
        SinkLog.debug(TAG, "requestLicense " + ApiUrls.LICENSE_URL);
        // The same builder creates the body and headers and later decodes the reply, so it is kept
        // final for the callback.
        final HttpRequestBuilder httpBuilder = new HttpRequestBuilder();
        AsyncHttpParameter httpParameter = new AsyncHttpParameter(ApiUrls.LICENSE_URL, httpBuilder.buildBody(paras));
        httpParameter.in.requestMethod = 1;
        httpParameter.in.requestHeaders = httpBuilder.buildHeaders();

        licenseJob = AsyncManager.getInstance().exeHttpTask("RLcs", httpParameter, new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter param) {

                licenseJob = null;
                // A missing result or a nonzero resultType reports -100 and leaves the license
                // state untouched.
                if (param == null || param.out == null || param.out.resultType != 0) {
                    SinkLog.w(TAG, "requestLicense result error");
                    if (callback != null) {
                        callback.onError(-100);//表示请求错误，非服务器返回错误
                    }
                    return;
                } else {
                    String json = httpBuilder.decodeResult(param.out);
                    SinkLog.debug(TAG, "requestLicense result: " + json);
                    // Must match the serial the server signed: the permission serial when one was
                    // sent, else the uid.
                    String sn = TextUtils.isEmpty(tsn) ? session.getUid() : tsn;
                    // parseLicense may already have called onError with a nonzero authCode and
                    // still return true, so that case reaches onError with the code and then
                    // onSuccess.
                    if (parseLicense(json, sn, callback)) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else {
                        SinkLog.w(TAG, "requestLicense result error");
                        if (callback != null) {
                            callback.onError(-100);
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取权限sn标识，用来到服务器申请权限
     */
    private String getPermissionSn() {
        if (!Preference.checkFeature("key_permission_sn")) {
            return "";
        }
        return Preference.getInstance().getString("key_permission_sn", "");
    }

    /**
     * 解析授权返回结果
     */
    private boolean parseLicense(String jsonstr, String sn, LicenseCallback callback) {
        // Returns true only for a response whose sign matches, or for a non-200 status while the
        // in-memory license still passes checkLicense; empty or malformed JSON returns false.
        boolean success = false;
        if (TextUtils.isEmpty(jsonstr)) {
            SinkLog.w(TAG, "parseLicense,json is invalid");
        } else {
            try {
                JSONObject object = new JSONObject(jsonstr);
                int status = object.optInt("status");
                if (status != 200) {
                    SinkLog.w(TAG, "parseLicense, error status:" + status);
                    // A server error falls back on whatever license is already held in memory,
                    // e.g. one restored by loadCachedLicense.
                    success = checkLicense();
                } else {
                    JSONObject dataObj = object.optJSONObject("data");
                    if (dataObj == null) {
                        SinkLog.w(TAG, "parseLicense, error data");
                    } else {
                        int authCode = dataObj.optInt("authCode", -1);
                        long stime = dataObj.optLong("stime");
                        String startTime = dataObj.optString("startTime");
                        String endTime = dataObj.optString("endTime");
                        String sign = dataObj.optString("sign");
                        // The signed text joins authCode, sn, package name, stime, startTime and
                        // endTime (each only if non-empty), then the app secret, with no
                        // separators. For example, authCode 0, sn u1, package p, stime 5 and no
                        // dates give 0u1p5 followed by the secret. The MD5 hex is lowercased, so
                        // sign must be lowercase to match.
                        StringBuilder buffer = new StringBuilder();
                        buffer.append(authCode);
                        buffer.append(sn);
                        buffer.append(Utils.getPackageName());
                        buffer.append(stime);
                        if (!TextUtils.isEmpty(startTime)) {
                            buffer.append(startTime);
                        }
                        if (!TextUtils.isEmpty(endTime)) {
                            buffer.append(endTime);
                        }
                        buffer.append(Utils.getAppSecret());
                        String serverSign = EncryptUtil.encryptMD5ToString(buffer.toString());
                        if (!TextUtils.isEmpty(serverSign)) {
                            serverSign = serverSign.toLowerCase();
                        }
                        if (!TextUtils.isEmpty(serverSign) && !TextUtils.isEmpty(sign) && sign.equals(serverSign)) {
                            success = true;
                            // Memory is updated before storage, and both happen even for a nonzero
                            // authCode, which then fails checkLicense.
                            updateLicense(authCode, startTime, endTime);
                            saveLicense(authCode, startTime, endTime);
                            if (authCode != 0 && callback != null) {
                                callback.onError(authCode);
                            }
                        } else {
                            SinkLog.w(TAG, "parseLicense, sign wrong:" + sign + "/" + serverSign);
                        }
                    }
                }
            } catch (Exception e) {
                SinkLog.w(TAG, "parseLicense,error :" + e);
            }
        }
        return success;
    }

    /**
     * 保存授权数据到本地
     */
    private void saveLicense(int authCode, String startTime, String endTime) {
        // stime and sign are not stored, so cached data cannot be re-verified when loaded.
        JSONObject object = new JSONObject();
        try {
            object.put("authCode", authCode);
            object.put("startTime", startTime);
            object.put("endTime", endTime);
            String info = object.toString();
            String content = AesUtils.encryptAES(info);
            Preference.getInstance().putString("key_lcs_data", content);
        } catch (Exception e) {
            SinkLog.w(TAG, "saveLicense,error :" + e);
        }
    }

    /**
     * 更新本地授权数据
     */
    private void updateLicense(int authCode, String startTime, String endTime) {
        // authCode is set before parsing, so if a date fails to parse the code is already updated
        // while the date that failed keeps its previous value.
        this.authCode = authCode;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            if (TextUtils.isEmpty(startTime)) {
                this.startDate = null;
            } else {
                // A value without a colon is treated as date-only; a start date gets 00:00:00, so
                // validity begins at that day's first second.
                startTime = startTime.contains(":") ? startTime : (startTime.trim() + " 00:00:00");
                this.startDate = formatter.parse(startTime);
            }
            if (TextUtils.isEmpty(endTime)) {
                this.endDate = null;
            } else {
                // A date-only end gets 23:59:59, so the last day counts up to its final second.
                endTime = endTime.contains(":") ? endTime : (endTime.trim() + " 23:59:59");
                this.endDate = formatter.parse(endTime);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "updateLicense,error :" + e);
        }
    }

    /**
     * 读取缓存的授权信息
     */
    public void loadCachedLicense() {
        // Absent or empty data leaves the state unchanged, and decryption or parse failures are
        // only logged. A missing authCode becomes -1, and missing times arrive as empty strings,
        // which clear the dates.
        try {
            String newInfo = Preference.getInstance().getString("key_lcs_data", null);
            if (!TextUtils.isEmpty(newInfo)) {
                String oldInfo = AesUtils.decryptAES(newInfo);
                SinkLog.debug(TAG, "getCachedLicense, license :" + oldInfo);
                JSONObject object = new JSONObject(oldInfo);
                int authCode = object.optInt("authCode", -1);
                String startTime = object.optString("startTime");
                String endTime = object.optString("endTime");
                updateLicense(authCode, startTime, endTime);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "getCachedLicense,error :" + e);
        }
    }

    /**
     * 检测是否授权
     */
    public boolean checkLicense() {
        boolean isGranted = false;
        // The do-while(false) lets each failed check break straight to returning false.
        do {
            if (authCode != 0) {
                SinkLog.i(TAG, "checkLicense fail, authCode :" + authCode);
                break;
            }
            Date current = new Date();
            // Both bounds are exclusive: a current time equal to startDate or endDate is rejected.
            if (startDate != null && !current.after(startDate)) {
                SinkLog.w(TAG, "checkLicense fail, wrong start time");
                break;
            }
            if (endDate != null && !current.before(endDate)) {
                SinkLog.w(TAG, "checkLicense fail, wrong end time");
                break;
            }
            isGranted = true;
        } while (false);
        return isGranted;
    }

    /**
     * The next getInstance builds a manager with authCode -1 and no dates, so loadCachedLicense or
     * requestLicense must run again before checkLicense can pass.
     */
    public static void resetInstance() {
        instance = null;
    }
}
