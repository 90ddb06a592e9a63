/*
 * Fetches a license from the auth server, checks an MD5 signature over its fields, and keeps its
 * auth code and validity window in memory and in an encrypted preference cache. requestLicense
 * cancels any pending request, builds the query and starts an async HTTP task.
 * LicenseRequestListener receives the reply and calls parseLicense, which checks the signature,
 * then updates memory and the cache. loadCachedLicense restores the same state from the cache
 * without a request. checkLicense judges that state against the current time. The authCode,
 * startDate and endDate fields are shared by these paths, and requestTask is also cleared by the
 * listener.
 */
package com.hpplay.sdk.sink.license;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.auth.AuthServerUrls;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CacheCipher;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class LicenseManager {
    private static final String logTag = "LicenseManager";
    private static LicenseManager instance = null;
    /**
     * Stays -1 until a license is parsed or loaded. Only 0 passes checkLicense.
     */
    private int authCode = -1;
    /**
     * A null date means that side of the validity window is open.
     */
    private Date startDate = null;
    private Date endDate = null;
    /**
     * Package-private so LicenseRequestListener can clear it when the reply arrives. Non-null only
     * while a request is pending.
     */
    AsyncTask requestTask;

    private LicenseManager() {
    }

    /**
     * Lazy singleton. Synchronized so concurrent first calls share one instance.
     */
    public static synchronized LicenseManager getInstance() {
        if (instance == null) {
            instance = new LicenseManager();
        }
        return instance;
    }

    /**
     * Cancels any pending request before starting a new one. The result arrives asynchronously
     * through LicenseRequestListener, which calls parseLicense and may call callback.onError.
     */
    public void requestLicense(LicenseCallback callback) {
        if (requestTask != null) {
            try {
                requestTask.cancel(true);
            } catch (Exception e) {
                SinkLog.w(logTag, e);
            }
            requestTask = null;
        }
        String sn = getPermissionSn();
        SessionManager session = SessionManager.getInstance();
        Map<String, String> param = new HashMap<>();
        param.put("uid", session.getUid());
        param.put("appid", session.pendingUrl);
        param.put("token", session.serverAddress);
        param.put("lbsn", DeviceUtil.getAndroidID(session.appContext));
        // The tsn parameter is sent only when a permission sn is stored.
        if (!TextUtils.isEmpty(sn)) {
            param.put("tsn", sn);
        }
        SinkLog.debug(logTag, "requestLicense " + AuthServerUrls.licenseAuthUrl);
        AsyncHttpParameter asyncParam = new AsyncHttpParameter(AuthServerUrls.licenseAuthUrl, SinkUtils.mapToQueryString(param));
        asyncParam.in.requestMethod = 1;
        // The sn captured here feeds the signature check. The listener replaces an empty sn with
        // the session uid.
        LicenseRequestListener requestListener = new LicenseRequestListener(this, sn, session, callback);
        requestTask = AsyncManager.getInstance().exeHttpTask(asyncParam, requestListener);
    }

    /**
     * Returns "" unless the key_permission_sn feature is enabled, even if a value is stored.
     */
    private String getPermissionSn() {
        if (!Preference.checkFeature("key_permission_sn")) {
            return "";
        }
        return Preference.getInstanceFromApp().getString("key_permission_sn", "");
    }

    /**
     * Returns true when a signed reply was accepted. It also returns true when the status is not
     * 200 but the license already in memory still passes checkLicense. It returns false for an
     * empty body, missing data, a signature mismatch or any exception. A false result makes the
     * listener report -100.
     */
    boolean parseLicense(String result, String sn, LicenseCallback callback) {
        boolean ret = false;
        if (TextUtils.isEmpty(result)) {
            SinkLog.w(logTag, "parseLicense,json is invalid");
            return ret;
        }
        try {
            JSONObject json = new JSONObject(result);
            int status = json.optInt("status");
            if (status != 200) {
                SinkLog.w(logTag, "parseLicense, error status:" + status);
                // A non-200 status leaves the stored license untouched and only asks whether that
                // license is still valid.
                if (checkLicense()) {
                    ret = true;
                }
                return ret;
            }
            JSONObject jsonData = json.optJSONObject("data");

            if (jsonData == null) {
                SinkLog.w(logTag, "parseLicense, error data");
                return ret;
            }
            // A missing authCode defaults to -1, which never passes checkLicense.
            int authCode = jsonData.optInt("authCode", -1);
            long stime = jsonData.optLong("stime");
            String startTime = jsonData.optString("startTime");
            String endTime = jsonData.optString("endTime");
            String sign = jsonData.optString("sign");
            // The signature input is authCode, sn, package name, stime, startTime, endTime and the
            // SDK secret joined with no separators. For example, authCode 0, sn "S1" and stime 7
            // give "0S1" + package + "7" + times + secret. optString yields "" for absent times,
            // so they add nothing.
            StringBuilder sb = new StringBuilder();
            sb.append(authCode).append(sn).append(SinkUtils.getPackageName()).append(stime)
                    .append(TextUtils.isEmpty(startTime) ? "" : startTime)
                    .append(TextUtils.isEmpty(endTime) ? "" : endTime);
            sb.append(SinkUtils.getSdkSecret());
            String md5 = EncryptUtil.encryptMD5ToString(sb.toString());
            // Only the computed digest is lowercased, so sign must arrive as lowercase hex to
            // match.
            if (!TextUtils.isEmpty(md5)) {
                md5 = md5.toLowerCase();
            }
            if (TextUtils.isEmpty(md5) || TextUtils.isEmpty(sign) || !sign.equals(md5)) {
                SinkLog.w(logTag, "parseLicense, sign wrong:" + sign + "/" + md5);
                return ret;
            }
            // Memory and cache are updated before the callback. A nonzero code is therefore
            // stored, fails later checks, and still returns true, so the host gets that code
            // rather than -100.
            updateLicense(authCode, startTime, endTime);
            saveLicense(authCode, startTime, endTime);
            if (authCode != 0 && callback != null) {
                callback.onError(authCode);
            }
            ret = true;
        } catch (Exception e) {
            SinkLog.w(logTag, "parseLicense,error :" + e);
        }
        return ret;
    }

    /**
     * Stores only the code and the raw time strings, encrypted under key_lcs_data.
     * loadCachedLicense reads them back through updateLicense. Errors are logged and leave the
     * previous cache.
     */
    private void saveLicense(int authCode, String startTime, String endTime) {
        JSONObject json = new JSONObject();
        try {
            json.put("authCode", authCode);
            json.put("startTime", startTime);
            json.put("endTime", endTime);
            String licenseStr = CacheCipher.encrypt(json.toString());
            Preference.getInstanceFromApp().putString("key_lcs_data", licenseStr);
        } catch (Exception e) {
            SinkLog.w(logTag, "saveLicense,error :" + e);
        }
    }

    /**
     * authCode is set before any parsing. If parsing throws, the date that failed and any later
     * date keep their previous values.
     */
    private void updateLicense(int authCode, String startTime, String endTime) {
        this.authCode = authCode;
        try {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            if (TextUtils.isEmpty(startTime)) {
                this.startDate = null;
            } else {
                // A value without ':' is taken as a bare day. The start becomes the first second
                // of that day, and the end (below) becomes its last second, so the whole end day
                // counts.
                if (!startTime.contains(":")) {
                    startTime = startTime.trim() + " 00:00:00";
                }
                this.startDate = fmt.parse(startTime);
            }
            if (TextUtils.isEmpty(endTime)) {
                this.endDate = null;
            } else {
                if (!endTime.contains(":")) {
                    endTime = endTime.trim() + " 23:59:59";
                }
                this.endDate = fmt.parse(endTime);
            }
        } catch (Exception e) {
            SinkLog.w(logTag, "updateLicense,error :" + e);
        }
    }

    /**
     * Call this before checkLicense when no request has completed, or authCode stays -1 and the
     * check fails. If nothing is cached, nothing changes. Decrypt or JSON errors are logged and
     * leave state as it was.
     */
    public void loadCachedLicense() {
        try {
            String licenseData = Preference.getInstanceFromApp().getString("key_lcs_data", null);
            if (!TextUtils.isEmpty(licenseData)) {
                String license = CacheCipher.decrypt(licenseData);
                SinkLog.debug(logTag, "getCachedLicense, license :" + license);
                JSONObject json = new JSONObject(license);
                int authCode = json.optInt("authCode", -1);
                String startTime = json.optString("startTime");
                String endTime = json.optString("endTime");
                updateLicense(authCode, startTime, endTime);
            }
        } catch (Exception e) {
            SinkLog.w(logTag, "getCachedLicense,error :" + e);
        }
    }

    /**
     * Both bounds are strict: now must be after startDate and before endDate. For an end given as
     * a bare day, the check already fails at exactly 23:59:59 of that day.
     */
    public boolean checkLicense() {
        if (authCode != 0) {
            SinkLog.i(logTag, "checkLicense fail, authCode :" + authCode);
            return false;
        }
        Date now = new Date();
        if (startDate != null && !now.after(startDate)) {
            SinkLog.w(logTag, "checkLicense fail, wrong start time");
            return false;
        }
        if (endDate != null && !now.before(endDate)) {
            SinkLog.w(logTag, "checkLicense fail, wrong end time");
            return false;
        }
        return true;
    }

    /**
     * The next getInstance builds a fresh instance with authCode -1 and no dates.
     */
    public static void reset() {
        instance = null;
    }
}
