/*
 * Requests post-roll video ads for a URL-cast video from the cloud ad endpoint and hands the
 * parsed data to one registered listener. requestVideoPostAD collects sender and receiver
 * identifiers into a sorted map, signs it, URL-encodes selected values, encrypts the query and
 * submits it as a non-parallel async HTTP job. The reply callback decrypts and parses the result,
 * then tells the listener about success or failure and reports the outcome. mLastInfo and
 * mADRequestTask are both set by the request, and cancelRequest uses them to notify the listener
 * and stop the job.
 */
package com.hpplay.sdk.sink.business.ads.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.jobs.AsyncHttpJob;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.bean.PostADBean;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.pass.bean.PlayerInfoBean;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.HttpEncrypt;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.MacUtil;
import com.hpplay.sdk.sink.util.Utils;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * @Summary: 贴片广告请求
 */
public class VideoPostADRequest {
    private final String TAG = "AD_VideoPostADRequest";
    private static VideoPostADRequest sInstance;
    OnRequestVideoPostADListener mADListener;
    /**
     * Job of the latest request, cancelled by cancelRequest.
     */
    private AsyncHttpJob mADRequestTask;
    private OutParameters mLastInfo;
    private Context mContext;

    private LBHandler mHandler = new LBHandler(TAG, null);

    private Runnable mTimeoutCheckRunnable = new Runnable() {
        @Override
        public void run() {
            SinkLog.w(TAG, "load video post ad timeout");
            cancelRequest();
        }
    };

    private VideoPostADRequest() {
        mContext = Session.getInstance().mContext;
    }

    public static synchronized VideoPostADRequest getInstance() {
        if (sInstance == null) {
            sInstance = new VideoPostADRequest();
        }
        return sInstance;
    }

    public static void release() {
        synchronized (VideoPostADRequest.class) {
            sInstance = null;
        }
    }

    /**
     * Returns false without sending anything when the info does not qualify. Otherwise it returns
     * true as soon as the job is submitted, before any reply arrives.
     */
    public boolean requestVideoPostAD(final OutParameters info, String adPosId) {
        if (!canRequestAD(info)) {
            return false;
        }
        SinkLog.i(TAG, "requestVideoPatchAD");
        cancelTimeoutCheck();
        mLastInfo = info;
        Session session = Session.getInstance();
        // TreeMap keeps keys in alphabetical order, so iterating it to build the signed text
        // always gives the same key order.
        Map<String, String> sourceMap = new TreeMap<>();
        sourceMap.put("ad_pos_id", adPosId);
        sourceMap.put("ad_ver", "1.2");


        sourceMap.put("se_app_id", info.sourceChannel);
        sourceMap.put("se_src_url", info.getPlayUrl());
        sourceMap.put("se_ver", info.sourceAPPVersion);
        // Identifiers from the player info registered for this URL come first. se_uid falls back
        // to the sender's own uid when that lookup leaves it empty.
        PlayerInfoBean playerInfoBean = PassParser.getInstance().findPlayerInfo(info.urlID);
        if (playerInfoBean != null) {
            String cuid = PassParser.getInstance().getPlayerCuid(info.urlID);
            sourceMap.put("se_uid", cuid);
            sourceMap.put("se_uuid", playerInfoBean.vuuid);
            sourceMap.put("se_ssid", playerInfoBean.vsession);
        }

        if (TextUtils.isEmpty(sourceMap.get("se_uid"))) {
            sourceMap.put("se_uid", info.sourceUid);
        }
        sourceMap.put("se_android_id", info.sourceID);
        // Colons are stripped, so AA:BB:CC becomes AABBCC; a null or empty MAC is sent as an empty
        // string.
        sourceMap.put("se_mac", TextUtils.isEmpty(info.sourceMac) ? "" : info.sourceMac.replace(":", ""));
        sourceMap.put("se_hid", info.sourceHID);
        sourceMap.put("se_imei", info.sourceID);
        sourceMap.put("se_idfa", info.sourceID);


        sourceMap.put("re_app_id", session.mAppId);
        sourceMap.put("re_ver", Utils.getAllVersion());
        sourceMap.put("re_uid", session.getUid());
        sourceMap.put("re_uuid", PreferenceStore.getUserId());
        sourceMap.put("re_ssid", PreferenceStore.getUserSessionId());
        sourceMap.put("re_mac", MacUtil.getMacMd5(mContext));
        sourceMap.put("re_hid", session.getHid());


        sourceMap.put("timestamp", System.currentTimeMillis() + "");
        // The sign is an MD5 over the non-empty parameters plus the app secret, lowercased. It is
        // left out if hashing returns empty.
        String sign = EncryptUtil.md5EncryData(Utils.getMapParamsWithoutEmpty(sourceMap) + Utils.getAppSecret());
        if (!TextUtils.isEmpty(sign)) {
            sourceMap.put("sign", sign.toLowerCase());
        }

        // These three values are URL-encoded only after signing, so the sign covers their raw
        // text. Moving the encoding above the sign would change what is signed.
        if (!TextUtils.isEmpty(info.getPlayUrl())) {
            try {
                sourceMap.put("se_src_url", URLEncoder.encode(info.getPlayUrl(), "utf-8"));
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        if (playerInfoBean != null && !TextUtils.isEmpty(playerInfoBean.vsession)) {
            try {
                sourceMap.put("se_ssid", URLEncoder.encode(playerInfoBean.vsession));
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        if (!TextUtils.isEmpty(PreferenceStore.getUserSessionId())) {
            try {
                sourceMap.put("re_ssid", URLEncoder.encode(PreferenceStore.getUserSessionId(), "utf-8"));
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        String sourceStr = Utils.getMapParams(sourceMap);
        SinkLog.debug(TAG, "request post AD " + CloudAPI.sADPost + "?" + sourceStr);
        // The same HttpEncrypt instance encodes the query, builds the headers and decodes the
        // reply inside the callback.
        final HttpEncrypt encrypt = new HttpEncrypt();
        AsyncHttpParameter params = new AsyncHttpParameter(CloudAPI.sADPost, encrypt.encode(sourceStr));
        params.in.requestMethod = 1;
        params.in.requestHeaders = encrypt.buildHeader();
        // Submitted as a non-parallel job under the PstAd tag; its handle is kept so cancelRequest
        // can stop it.
        mADRequestTask = AsyncManager.getInstance().exeHttpTaskWithoutParallel("PstAd", params, new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter params) {
                // Failures map to codes: no reply or no body gives 208012, while an unparsable
                // result, a nonzero code or a missing ad list gives 208013.
                if (params == null || params.out == null) {
                    callbackInvalidAD(info, "208012");
                    return;
                }
                String result = encrypt.decode(params.out);
                SinkLog.debug(TAG, "request post AD,result: " + result);
                PostADBean bean = PostADBean.parseJson(result);
                if (bean == null || bean.code != 0) {
                    callbackInvalidAD(info, "208013");
                    return;
                }
                // A present but empty ad_list still counts as success and is passed on to the
                // listener.
                if (bean.data != null && bean.data.ad_list != null) {
                    SinkLog.i(TAG, "requestVideoPostAD,video post ad size: " + bean.data.ad_list.size());
                    if (mADListener != null) {
                        mADListener.onRequest(info, true, bean.data);
                    }
                } else {
                    callbackInvalidAD(info, "208013");
                    return;
                }
                // A null error code makes the report record success.
                videoPostADRequestReport(info, null);
            }
        });
        return true;
    }

    /**
     * Same eligibility rules as the pause-ad request: ad switch on, non-local URL, and a URL cast
     * with video or unknown MIME type.
     */
    public boolean canRequestAD(OutParameters info) {
        boolean isAdEnable = Switch.getInstance().isADEnable();
        boolean isLocalUrl = Utils.isLocalURL(info.getPlayUrl());
        if (!isAdEnable || isLocalUrl) {
            SinkLog.i(TAG, "canRequestAD false,isLocalUrl: " + isLocalUrl);
            return false;
        }
        if (info.castType == Bridge.CASTTYPE_URL && (info.mimeType == Bridge.MIMETYPE_VIDEO || info.mimeType == Bridge.MIMETYPE_UNKNOWN)) {
            SinkLog.i(TAG, "canRequestAD true,mime type is video");
            return true;
        }
        return false;
    }

    public void setOnRequestVideoPatchADListener(OnRequestVideoPostADListener listener) {
        mADListener = listener;
    }

    /**
     * Tells the listener the request failed with no data, then reports the failure with the given
     * code.
     */
    final void callbackInvalidAD(OutParameters info, String errorCode) {
        SinkLog.i(TAG, "callbackInvalidAD");
        if (mADListener != null) {
            mADListener.onRequest(info, false, null);
        }
        videoPostADRequestReport(info, errorCode);
    }

    final void videoPostADRequestReport(OutParameters info, String errorCode) {
        SinkLog.i(TAG, "videoPostADRequestReport errorCode: " + errorCode);
        // Success is reported exactly when errorCode is null or empty; the code itself is only
        // logged.
        SinkDataReport.getInstance().onVideoPostADReport(info, null, "300", TextUtils.isEmpty(errorCode));
    }


    private void cancelTimeoutCheck() {
        SinkLog.i(TAG, "cancelTimeoutCheck");
        if (mHandler != null) {
            mHandler.removeCallbacks(mTimeoutCheckRunnable);
        }
    }


    /**
     * Calls onCancelRequest with the last request's info, which is null if no request was made
     * yet, then cancels the latest job if one exists.
     */
    public void cancelRequest() {
        SinkLog.i(TAG, "cancelRequest");
        cancelTimeoutCheck();
        if (mADListener != null) {
            mADListener.onCancelRequest(mLastInfo);
        }
        if (mADRequestTask != null) {
            mADRequestTask.cancel(true);
        }
    }

    public static void releaseInstance() {
        sInstance = null;
    }

    public interface OnRequestVideoPostADListener {
        void onRequest(OutParameters outParameters, boolean requestSuccess, PostADBean.DataBean bean);

        void onCancelRequest(OutParameters info);
    }
}
