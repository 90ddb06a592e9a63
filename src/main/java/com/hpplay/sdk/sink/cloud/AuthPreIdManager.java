/*
 * Checks a stored pre-authorization id with a remote service. checkPreId loads the id from
 * PreferenceStore and, when it is non-empty, starts an asynchronous blacklist request. Unless the
 * stored bind status is 1, it also starts a bind request. Each URL carries role, MAC, uid, pre-id
 * and a millisecond timestamp, signed by an MD5 hex digest of those values. Starting a request
 * cancels the previous job of the same kind, so at most one of each is tracked.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.jobs.AsyncHttpJob;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.MacAddressUtil;
import com.hpplay.sdk.sink.util.Utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AuthPreIdManager {
    private static final String TAG = "AuthPreId";
    static int HTTP_OK = 200;
    static int HTTP_FORBIDDEN = 403;
    private static int HTTP_BAD_REQUEST = 400;
    private static AuthPreIdManager instance;
    /**
     * Kept so that the next request of the same kind can cancel this job first.
     */
    AsyncHttpJob bindJob;
    AsyncHttpJob blacklistJob;
    private Context context;
    /**
     * Set by checkPreId and read by buildUrl, so the signature and the preid parameter use the
     * value from the latest check.
     */
    private String preId = "";

    private AuthPreIdManager() {
        context = Utils.getApplication();
    }

    public static synchronized AuthPreIdManager getInstance() {
        if (instance == null) {
            instance = new AuthPreIdManager();
        }
        return instance;
    }

    public void checkPreId() {
        preId = PreferenceStore.getAuthPreId();
        SinkLog.i(TAG, "checkAuthPreId mPreId:" + preId);
        if (!TextUtils.isEmpty(preId)) {
            requestBlacklist();
            requestBind();
        }
    }

    private void requestBind() {
        if (PreferenceStore.getAuthBindStatus() != 1) {
            if (bindJob != null) {
                bindJob.cancel(true);
            }
            String url = buildUrl("bind");
            AsyncHttpParameter params = new AsyncHttpParameter(url, null);
            BindResultListener listener = new BindResultListener(this);
            bindJob = AsyncManager.getInstance().exeHttpTask("preChk", params, listener);
        }
    }

    private void requestBlacklist() {
        if (blacklistJob != null) {
            blacklistJob.cancel(true);
        }
        String url = buildUrl("blacklist");
        AsyncHttpParameter params = new AsyncHttpParameter(url, null);
        BlacklistResultListener listener = new BlacklistResultListener(this);
        blacklistJob = AsyncManager.getInstance().exeHttpTask("chkTsk", params, listener);
    }

    private String buildUrl(String str) {
        String role = Session.getInstance().getModel();
        String uid = Session.getInstance().getUid();
        String mac = MacAddressUtil.getMacAddress(context);
        String time = "" + System.currentTimeMillis();
        // The sign covers role, MAC, uid, pre-id and time, concatenated in that order. The MAC is
        // also sent a second time as cpuid.
        String code = md5Hex(role + mac + uid + preId + time);
        StringBuilder sb = new StringBuilder(100);
        sb.append("https://lic.castservice.example/dongle/").append(str).append("?").append("&role=").append(role).append("&mac=").append(mac).append("&id=").append(uid).append("&preid=").append(preId).append("&t=").append(time).append("&sign=").append(code).append("&cpuid=").append(mac);
        return sb.toString();
    }

    private String md5Hex(String str) {
        byte[] data = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            data = digest.digest(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            SinkLog.w(TAG, e);
            return null;
        } catch (UnsupportedEncodingException e2) {
            SinkLog.w(TAG, e2);
            return null;
        }
        // Each byte is masked to 0..255 and zero-padded to two hex digits, so 0x0A gives "0a" and
        // -1 gives "ff". A 16-byte digest therefore becomes 32 characters.
        StringBuilder builder = new StringBuilder(data.length * 2);
        for (byte b : data) {
            if ((b & 255) < 16) {
                builder.append("0");
            }
            String hex = Integer.toHexString(b & 255);
            builder.append(hex);
        }
        return builder.toString();
    }

    /**
     * Drops the singleton so that the next getInstance builds a fresh manager with an empty
     * pre-id. Jobs already running are not cancelled here.
     */
    public static void reset() {
        instance = null;
    }
}
