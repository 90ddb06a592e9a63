/*
 * Builds and sends a signed ad-creative query for a video cast, from a lazily created singleton.
 * requestPostAD checks canRequestAD, stores the parameters, and collects sender (se_) and receiver
 * (re_) fields in a sorted map. It signs them with MD5, URL-encodes selected values, and posts the
 * body through AsyncManager. PostADResultListener then calls back the listener and reports the
 * result. cancelRequest tells the listener and cancels the HTTP job. Set the listener before
 * requesting, since results read it when they arrive.
 */
package com.hpplay.sdk.sink.business.ads.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.jobs.AsyncHttpJob;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.cloud.CloudApiConfig;
import com.hpplay.sdk.sink.cloud.CloudDataReport;
import com.hpplay.sdk.sink.cloud.CloudSwitch;
import com.hpplay.sdk.sink.pass.PassMessageParser;
import com.hpplay.sdk.sink.pass.bean.PlayerInfoBean;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.HttpRequestBuilder;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.MacAddressUtil;
import com.hpplay.sdk.sink.util.Utils;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class VideoPostADRequester {
    private final String tag = "AD_VideoPostADRequest";
    private static VideoPostADRequester instance;
    /**
     * Parameters of the latest request, passed to onCancelRequest.
     */
    private OutParameters outParameters;
    private Context context;
    /**
     * Latest HTTP job, kept so cancelRequest can cancel it.
     */
    private AsyncHttpJob httpJob;
    private LBHandler handler = new LBHandler(tag, null);
    PostADListener listener;

    /**
     * Removed by cancelTimeoutCheck before each request and on cancel.
     */
    private Runnable timeoutCheck = new VideoPostTimeoutTask(this);

    private VideoPostADRequester() {
        context = Session.getInstance().mContext;
    }

    public synchronized static VideoPostADRequester getInstance() {
        if (instance == null) {
            instance = new VideoPostADRequester();
        }
        return instance;
    }

    /**
     * Clears the singleton under the class lock, so the next getInstance builds a new one with the
     * current session context.
     */
    public static void releaseInstance(){
        synchronized (VideoPostADRequester.class) {
            instance = null;
        }
    }

    public boolean requestPostAD(OutParameters parameters, String adPosId) {
        //判断是否允许广告
        if (!canRequestAD(parameters)) {
            return false;
        }
        SinkLog.i(tag, "requestVideoPatchAD");
        //取消超时检查
        cancelTimeoutCheck();
        //记录参数
        outParameters = parameters;

        Session session = Session.getInstance();
        // The TreeMap keeps keys sorted, so both the signed string and the request string list
        // keys in the same order.
        Map<String, String> params = new TreeMap<>();
        params.put("ad_pos_id", adPosId);
        params.put("ad_ver", "1.2");

        params.put("se_app_id", parameters.sourceChannel);//渠道
        params.put("se_src_url", parameters.getPlayUrl());//投屏url
        params.put("se_ver", parameters.sourceAPPVersion);//渠道版本
        //------参数兼容 开始
        PlayerInfoBean infoBean = PassMessageParser.getInstance().getPlayerInfo(parameters.urlID);
        if (infoBean != null) {
            params.put("se_uid", PassMessageParser.getInstance().getHeaderCuid(parameters.urlID));
            params.put("se_uuid", infoBean.vuuid);
            params.put("se_ssid", infoBean.vsession);
        }

        // Falls back to the sender uid when player info gave none or an empty one.
        if (TextUtils.isEmpty(params.get("se_uid"))) {
            params.put("se_uid", parameters.sourceUid);
        }
        //------参数兼容 结束
        params.put("se_android_id", parameters.sourceID);
        // Colons are stripped from the MAC, so aa:bb:cc becomes aabbcc; a null or empty MAC
        // becomes an empty string.
        params.put("se_mac", TextUtils.isEmpty(parameters.sourceMac) ? "" : parameters.sourceMac.replace(":", ""));
        params.put("se_hid", parameters.sourceHID);
        // The same sourceID fills the android id, imei and idfa fields.
        params.put("se_imei", parameters.sourceID);
        params.put("se_idfa", parameters.sourceID);


        params.put("re_app_id", session.mAppId);//渠道id
        params.put("re_ver", Utils.getAllVersion());
        params.put("re_uid", session.getUid());
        params.put("re_uuid", PreferenceStore.getUserId());
        params.put("re_ssid", PreferenceStore.getUserSessionId());
        params.put("re_mac", MacAddressUtil.getMacAddress(context));
        params.put("re_hid", session.getHid());


        params.put("timestamp", System.currentTimeMillis() + "");

        // The signature covers the raw values. The URL encoding below replaces some values only
        // afterward, so moving it before signing would change the signed string.
        String sign = Utils.getMapParamsWithoutEmpty(params) + Utils.getAppSecret();
        sign = EncryptUtil.md5EncryData(sign);
        if (!TextUtils.isEmpty(sign)) {
            // Stored lower-case; if md5 yields nothing, no sign key is sent.
            params.put("sign", sign.toLowerCase());
        }

        if (!TextUtils.isEmpty(parameters.getPlayUrl())) {
            try {
                params.put("se_src_url", URLEncoder.encode(parameters.getPlayUrl(), "utf-8"));
            } catch (Exception e) {
                SinkLog.w(tag, e);
            }
        }

        // se_ssid is encoded again only when player info supplied a non-empty session.
        if (infoBean != null && !TextUtils.isEmpty(infoBean.vsession)) {
            try {
                params.put("se_ssid", URLEncoder.encode(infoBean.vsession));
            } catch (Exception e) {
                SinkLog.w(tag, e);
            }
        }
        if (!TextUtils.isEmpty(PreferenceStore.getUserSessionId())) {
            try {
                params.put("re_ssid", URLEncoder.encode(PreferenceStore.getUserSessionId(), "utf-8"));
            } catch (Exception e) {
                SinkLog.w(tag, e);
            }
        }
        String requestParams = Utils.getMapParams(params);
        SinkLog.debug(tag, "request post AD " + CloudApiConfig.queryCreativeUrl + "?" + requestParams);
        HttpRequestBuilder encoder = new HttpRequestBuilder();
        // The encoder puts the query string into the body and supplies the matching headers;
        // PostADResultListener later uses the same encoder to decode the reply.
        AsyncHttpParameter httpParameter = new AsyncHttpParameter(CloudApiConfig.queryCreativeUrl, encoder.encodeBody(requestParams));
        httpParameter.in.requestMethod = 1;
        httpParameter.in.requestHeaders = encoder.getHeaders();
        PostADResultListener requestListener = new PostADResultListener(this, parameters, encoder);
        // The returned job is kept for cancelRequest; returning true only means the request was
        // sent.
        httpJob = AsyncManager.getInstance().exeHttpTaskWithoutParallel("PstAd", httpParameter, requestListener);
        return true;
    }

    /**
     * True only when ads are enabled by CloudSwitch, the play URL is not local, castType is 1 and
     * mimeType is 102 or 0; every other case is false.
     */
    public boolean canRequestAD(OutParameters parameters) {
        boolean adSwitch = CloudSwitch.getInstance().isAdEnabled();
        boolean isLocalUrl = Utils.isLocalURL(parameters.getPlayUrl());
        if (!adSwitch || isLocalUrl) {
            //广告总开关关闭
            SinkLog.i(tag, "canRequestAD false,isLocalUrl: " + isLocalUrl);
            return false;
        } else {
            //广告总开关打开
            if (parameters.castType == 1 &&
                (parameters.mimeType == 102
                || parameters.mimeType == 0)) {
                SinkLog.i(tag, "canRequestAD true,mime type is video");
                return true;
            }
            return false;
        }
    }

    public void setListener(PostADListener listener) {
        this.listener = listener;
    }

    /**
     * Failure path: the listener gets false with no data, then the error code is reported.
     */
    final void callbackInvalidAD(OutParameters para, String errorCode) {
        SinkLog.i(tag, "callbackInvalidAD");
        if (listener != null) {
            listener.onRequest(para, false, null);
        }
        //上报事件
        reportPostADResult(para, errorCode);
    }

    final void reportPostADResult(OutParameters para, String errorCode) {
        SinkLog.i(tag, "videoPostADRequestReport errorCode: " + errorCode);
        // The report carries only whether an error code was present, not the code itself.
        CloudDataReport.getInstance().onVideoPostADReport(para, null, "300",TextUtils.isEmpty(errorCode));
    }

    private void cancelTimeoutCheck() {
        SinkLog.i(tag, "cancelTimeoutCheck");
        if (handler != null) {
            handler.removeCallbacks(timeoutCheck);
        }
    }

    /**
     * The listener is told before the HTTP job is cancelled; if no job exists yet, only the
     * listener is told.
     */
    public void cancelRequest() {
        SinkLog.i(tag, "cancelRequest");
        //取消超时检查
        cancelTimeoutCheck();
        //回调监听器
        if (listener != null) {
            listener.onCancelRequest(outParameters);
        }
        if (httpJob != null) {
            httpJob.cancel(true);
        }
    }

    /**
     * Clears the singleton without taking the class lock, unlike releaseInstance.
     */
    public static void resetInstance() {
        instance = null;
    }


}
