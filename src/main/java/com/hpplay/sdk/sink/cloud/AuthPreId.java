/*
 * Runs two server checks for a stored pre-id and stops the sink server when either check records a
 * failure. checkAuthPreId loads the pre-id from PreferenceStore and, if it is non-empty, starts
 * the blacklist check and then the bind check. Each check is an asynchronous HTTP job built from a
 * signed URL. Each job's listener parses an AuthPreIdBean, writes a persisted flag, then reads
 * that flag back before deciding to stop the server. The single instance keeps the pre-id and the
 * running jobs in fields that both checks share.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.jobs.AsyncHttpJob;
import com.hpplay.sdk.sink.bean.cloud.AuthPreIdBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.MacUtil;
import com.hpplay.sdk.sink.util.Utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AuthPreId {
    static int RESPOND_STATUS_200 = 200;
    static int RESPOND_STATUS_403 = 403;
    private static int RESPOND_STATUS_400 = 400;
    /**
     * Pending bind-check job. Its listener sets it to null, and preIdCheck cancels it before
     * starting a new one, so this instance keeps at most one pending.
     */
    AsyncHttpJob mAuthTask;
    static private AuthPreId sInstance;
    private static final String TAG = "AuthPreId";
    AsyncHttpJob mListCheckTask;
    /**
     * Reloaded on every checkAuthPreId call. createCheckUrl puts it into both the signed string
     * and the query, so it must be loaded before either check starts.
     */
    private String mPreId = "";
    private Context mContext;


    /**
     * Lazily creates the shared instance; synchronized so concurrent first calls get one object.
     * releaseInstance only drops the reference and leaves running jobs alone.
     */
    public static synchronized AuthPreId getInstance() {
        if (sInstance == null) {
            sInstance = new AuthPreId();
        }
        return sInstance;
    }

    private AuthPreId() {
        mContext = Utils.getApplication();
    }

    public void checkAuthPreId() {
        mPreId = PreferenceStore.getAuthPreId();
        SinkLog.i(TAG, "checkAuthPreId mPreId:" + mPreId);
        // An empty or null pre-id means neither check runs and no stored flag is read.
        if (!TextUtils.isEmpty(mPreId)) {
            // Both calls only start asynchronous jobs, so the two results can arrive in either
            // order and are handled independently.
            blackListCheck();
            preIdCheck();

        }
    }


    private void preIdCheck() {
        // Status 1 means an earlier check succeeded, so no request is made. Status 2 (failed) or
        // any other value still sends a new check.
        if (PreferenceStore.getAuthBindStatus() == 1) {
            return;
        }
        // A cancelled job reports resultType 2, which its listener ignores.
        if (mAuthTask != null) mAuthTask.cancel(true);
        String curUrl = createCheckUrl("bind");
        AsyncHttpParameter parameter = new AsyncHttpParameter(curUrl, null);
        AsyncHttpRequestListener asyncHttpRequestListener = new AsyncHttpRequestListener() {

            @Override
            public void onRequestResult(AsyncHttpParameter parameter) {
                SinkLog.i(TAG, "preIdCheck resultType = " + parameter.out.resultType + ", result:" + parameter.out.result);
                mAuthTask = null;
                // resultType 2 is logged as a cancelled request and leaves every flag untouched.
                // Any other non-zero type skips parsing but still reaches the stored-status check
                // below.
                if (parameter.out.resultType == 2) {
                    SinkLog.w(TAG, "preIdCheck cancel request");
                    return;
                }
                if (parameter.out.resultType == 0) {
                    AuthPreIdBean respondBean = JsonWrapper.fromJson(parameter.out.result, AuthPreIdBean.class);
                    SinkLog.i(TAG, "respondBean.status:" + respondBean.status);
                    // Any status other than 200, including 403 or 400, records bind failure as 2.
                    if (respondBean.status == RESPOND_STATUS_200) { // 认证成功
                        PreferenceStore.setAuthBindStatus(1);
                    } else {  // 认证失败
                        PreferenceStore.setAuthBindStatus(2);
                    }

                }
                // Reads the persisted value, not the response. A 2 saved by an earlier run
                // therefore stops the server even when this request did not complete.
                if (PreferenceStore.getAuthBindStatus() == 2) {
                    SinkLog.i(TAG, "preIdCheck bindStatus failed stop server");
                    // Reports the failure through ServerTaskManager before stopping the server.
                    // The bind failure passes -2008, while the blacklist failure passes -2007.
                    ServerTaskManager.getInstance().onError(0, 204, -2008);
                    ServerTaskManager.getInstance().stopServer();
                }
                return;
            }
        };

        mAuthTask = AsyncManager.getInstance().exeHttpTask("preChk", parameter, asyncHttpRequestListener);
    }

    private void blackListCheck() {
        if (mListCheckTask != null) mListCheckTask.cancel(true);
        String curUrl = createCheckUrl("blacklist");
        AsyncHttpParameter parameter = new AsyncHttpParameter(curUrl, null);
        AsyncHttpRequestListener asyncHttpRequestListener = new AsyncHttpRequestListener() {

            @Override
            public void onRequestResult(AsyncHttpParameter parameter) {
                SinkLog.i(TAG, "blackListCheck resultType = " + parameter.out.resultType + ", result:" + parameter.out.result);
                mListCheckTask = null;
                if (parameter.out.resultType == 2) {
                    SinkLog.w(TAG, "blackListCheck cancel request");
                    return;
                }
                if (parameter.out.resultType == 0) {
                    AuthPreIdBean RespondBean = JsonWrapper.fromJson(parameter.out.result, AuthPreIdBean.class);
                    SinkLog.i(TAG, "respondBean.status:" + RespondBean.status);
                    // Only 200 and 403 change the flag. Any other status keeps the earlier value,
                    // so a previous blacklist mark of 2 stays in force.
                    if (RespondBean.status == RESPOND_STATUS_200) {  //成功
                        PreferenceStore.setAuthBlacklistFlag(1);
                    } else if (RespondBean.status == RESPOND_STATUS_403) { // 403 黑名单
                        PreferenceStore.setAuthBlacklistFlag(2);
                    }

                }
                // As in preIdCheck, the stored flag decides. A request that failed still stops the
                // server if an earlier run stored 2.
                if (PreferenceStore.getAuthBlacklistFlag() == 2) {
                    SinkLog.i(TAG, "blackListCheck BlacklistFlag failed stop server");
                    ServerTaskManager.getInstance().onError(0, 204, -2007);
                    ServerTaskManager.getInstance().stopServer();
                }
                return;
            }
        };
        mListCheckTask = AsyncManager.getInstance().exeHttpTask("chkTsk", parameter, asyncHttpRequestListener);
    }


    /**
     * Builds the query for one endpoint, bind or blacklist. The sign is the MD5 hex of model, MAC,
     * uid, pre-id and current millis joined with no separators in that order. The same millis
     * value is sent as t, so the receiver can rebuild the signed string. The MAC is sent twice, as
     * mac and as cpuid.
     */
    private String createCheckUrl(String paramsName) {
        String platfromCode = Session.getInstance().getModel();
        String mTestUid = Session.getInstance().getUid();
        String mac = MacUtil.getUniqueMac(mContext);
        String milliSec = System.currentTimeMillis() + "";
        String str = platfromCode + mac + mTestUid + mPreId + milliSec;
        String sign = getMd5Str(str);
        String backUrl = "https://lic.example/dongle/" + paramsName + "?&role=" + platfromCode + "&mac=" + mac +
                "&id=" + mTestUid + "&preid=" + mPreId + "&t=" + milliSec + "&sign=" + sign + "&cpuid=" + mac;
        return backUrl;
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes, or null if MD5 or UTF-8 is
     * unavailable. A null sign is concatenated into the URL as the text null.
     */
    private String getMd5Str(String str) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            SinkLog.w(TAG, e);
            return null;
        } catch (UnsupportedEncodingException e) {
            SinkLog.w(TAG, e);
            return null;
        }

        byte[] byteArray = messageDigest.digest();
        StringBuilder md5StrBuff = new StringBuilder(byteArray.length * 2);

        for (int i = 0; i < byteArray.length; i++) {
            // Integer.toHexString drops leading zeros, so a byte of 0x0A gives a and is padded to
            // 0a. Masking with 0xFF turns a negative byte into two digits, so -1 gives ff rather
            // than ffffffff.
            if (Integer.toHexString(0xFF & byteArray[i]).length() < 2)
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            else
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
        }

        return md5StrBuff.toString();
    }

    public static void releaseInstance() {
        sInstance = null;
    }
}
