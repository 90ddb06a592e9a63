/*
 * Checks a stored pre-id against the cloud auth service. When a pre-id is saved, checkAuthPreId
 * fires a blacklist request and a bind request through AsyncManager, and BlacklistCheckListener
 * and BindCheckListener handle the replies. Each URL carries role, MAC, uid, pre-id and a
 * millisecond timestamp, plus an MD5 sign over those values. At most one task of each kind is
 * kept, and a new request cancels the previous one. The status constants give the response codes.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceIdUtil;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PreIdAuthManager {
    private static final String TAG = "AuthPreId";
    private static PreIdAuthManager instance;

    static int STATUS_OK = 200;
    private static int STATUS_BAD_REQUEST = 400;
    static int STATUS_FORBIDDEN = 403;

    /**
     * Stays empty until checkAuthPreId loads it, and buildUrl puts whatever it holds into the URL
     * and the sign.
     */
    private String preId = "";
    private Context context;
    AsyncTask bindTask;
    AsyncTask blacklistTask;

    private PreIdAuthManager() {
        context = SinkUtils.getApplication();
    }

    public synchronized static PreIdAuthManager getInstance() {
        if (instance == null) {
            instance = new PreIdAuthManager();
        }
        return instance;
    }

    public void checkAuthPreId() {
        // The pre-id must be loaded before either request, because buildUrl reads this field. An
        // empty pre-id skips both requests.
        preId = SinkPreferences.getAuthPreId();
        SinkLog.i(TAG, "checkAuthPreId mPreId:" + preId);
        if (!TextUtils.isEmpty(preId)) {
            requestBlacklist();
            bindDongle();
        }
    }

    private void bindDongle() {
        // A bind status of 1 skips the bind request entirely, while the blacklist check still
        // runs.
        if (SinkPreferences.getAuthBindStatus() == 1) {
            return;
        }
        if (bindTask != null) {
            // The earlier bind request is cancelled with interruption before a new one replaces
            // the reference.
            bindTask.cancel(true);
        }
        String url = buildUrl("bind");
        AsyncHttpParameter httpParameter = new AsyncHttpParameter(url, null);
        BindCheckListener requestListener = new BindCheckListener(this);
        bindTask = AsyncManager.getInstance().exeHttpTask(httpParameter, requestListener);

    }

    private void requestBlacklist() {
        // The same single-request rule holds for blacklist checks.
        if (blacklistTask != null) {
            blacklistTask.cancel(true);
        }
        String url = buildUrl("blacklist");
        AsyncHttpParameter httpParameter = new AsyncHttpParameter(url, null);
        BlacklistCheckListener requestListener = new BlacklistCheckListener(this);
        blacklistTask = AsyncManager.getInstance().exeHttpTask(httpParameter, requestListener);
    }

    private String buildUrl(String action) {
        String role = SessionManager.getInstance().getDeviceMode();
        String mac = DeviceIdUtil.getMac(context);
        String id = SessionManager.getInstance().getUid();
        // The timestamp is taken once, so the value hashed into the sign matches the value sent in
        // the t parameter.
        String t = System.currentTimeMillis() + "";
        // Fields are concatenated with no separators, in the order role, MAC, uid, pre-id,
        // timestamp, and that order must match the order the server uses to check the sign.
        String srcStr = role + mac + id + preId + t;
        String md5 = md5Hex(srcStr);
        // The MAC is sent twice, once as mac and once as cpuid.
        srcStr = "https://auth.sink.example/dongle/" + action + "?&role=" + role + "&mac=" + mac + "&id=" + id + "&preid=" + preId + "&t=" + t + "&sign=" + md5 + "&cpuid=" + mac;
        return srcStr;
    }

    private String md5Hex(String src) {
        byte[] b = null;
        String result = null;
        try {
            MessageDigest e = MessageDigest.getInstance("MD5");
            b = e.digest(src.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException ex) {
            SinkLog.w(TAG, ex);
            return result;
        } catch (UnsupportedEncodingException ex) {
            SinkLog.w(TAG, ex);
            return result;
        }
        StringBuilder hs = new StringBuilder(b.length * 2);
        for (byte tmp : b) {
            // Each byte is masked to 0..255 and written as two lowercase hex digits, so 0x0A
            // becomes "0a" and 0xFF becomes "ff", giving 32 characters for the 16-byte digest.
            if ((tmp & 255) < 16) {
                hs.append("0");
            }
            hs.append(Integer.toHexString(tmp & 255));
        }
        result = hs.toString();
        return result;
    }

    /**
     * Drops the singleton, so the next getInstance builds a new manager with an empty pre-id and
     * no task references.
     */
    public static void reset() {
        instance = null;
    }
}
