/*
 * Requests pause-time video ads from the cloud for a URL-cast video and delivers the valid ones to
 * one registered listener. requestVideoPauseAD checks eligibility, installs a response handler
 * bound to that play info, reads the retry count from preferences and starts the first attempt
 * through toRequestVideoAD. Each attempt increments mRequestID and arms a timeout. A reply is
 * accepted only if it matches the current mRequestID, so replies from earlier attempts or arriving
 * after cancelRequest are dropped. A failed reply or a timeout retries until mRetryCount attempts
 * are used; after that the listener gets a failure and the outcome is reported.
 */
package com.hpplay.sdk.sink.business.ads.cloud;

import android.text.TextUtils;

import com.hpplay.sdk.sink.freead.FreeAdManager;
import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.bean.ADRequestBean;
import com.hpplay.sdk.sink.business.ads.OnRequestADListener;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.rights.RightsManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Utils;

import java.util.List;

/**
 * 视频暂停广告请求
 */
public class VideoPauseADRequest {
    private final String TAG = "AD_VideoPauseADRequest";
    private static VideoPauseADRequest sInstance;
    private String mADPosId;
    OnRequestVideoPauseADListener mADListener;
    /**
     * Valid ads from the latest matched reply; null before a reply arrives and after
     * cancelRequest.
     */
    List<ADBean.DataBean> mADList;
    private ADRequestBean mADRequestBean;
    ADRequest mADRequest;
    /**
     * Counter stamped on each attempt as its requestId; a reply is accepted only if its id equals
     * the current value, and cancelRequest also increments it to discard replies still in flight.
     */
    int mRequestID;
    /**
     * Ad types passed to getValidADs to filter each reply.
     */
    List<Integer> mSupportADList = CreateUtils.createVideoPatchSupportList();

    /**
     * Play info of a request still waiting for its reply; cleared on a matched reply or cancel,
     * and checked by interruptRequest.
     */
    OutParameters mRequestingPlayInfo;
    /**
     * Play info of the latest request, used by the timeout failure path and by onCancelRequest.
     */
    OutParameters mLastInfo;


    private final int REQUEST_TIMEOUT = 2000;
    private LBHandler mHandler = new LBHandler(TAG, null);
    /**
     * Attempts allowed per request (at least 1), and attempts made so far in the next field.
     */
    int mRetryCount = 0;
    int mCurrentRetryTime = 0;

    /**
     * Fires when an attempt gets no matched reply in time. With pause_ad_retry_count 2, the first
     * timeout sees mCurrentRetryTime 1 and starts a second attempt. If that one also times out, 2
     * is not below 2, so the request is cancelled, reported and failed to the listener.
     */
    private Runnable mTimeoutCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCurrentRetryTime < mRetryCount) {
                toRequestVideoAD();
            } else {
                SinkLog.w(TAG, "load ad timeout");
                cancelRequest();
                reportADRequest(mLastInfo, false, "208015", 1);
                callbackInvalidAD(mLastInfo);
            }
        }
    };

    private VideoPauseADRequest() {
        mADRequest = new ADRequest(Session.getInstance().mContext);
        mRequestID = 0;
    }

    public static synchronized VideoPauseADRequest getInstance() {
        if (sInstance == null) {
            sInstance = new VideoPauseADRequest();
        }
        return sInstance;
    }

    /**
     * Drops the singleton under the same class lock that the synchronized getInstance holds.
     */
    public static void release() {
        synchronized (VideoPauseADRequest.class) {
            sInstance = null;
        }
    }

    /**
     * Returns whether the play info qualifies for a pause ad. The request itself runs
     * asynchronously and its result comes back through the listener. A new response handler, bound
     * to this call's info, is installed on every call.
     */
    public boolean requestVideoPauseAD(OutParameters info, String adPosid) {
        boolean canRequestAD = canRequestAD(info);
        if (canRequestAD) {
            cancelTimeoutCheck();
            mLastInfo = info;
            mRequestingPlayInfo = info;
            mADRequest.setOnRequestADListener(new OnRequestADListener() {
                @Override
                public void onRequestAD(String adPosId, String requestID, ADBean bean) {
                    // Replies carry the requestId stamped in toRequestVideoAD; any other id
                    // belongs to a superseded attempt or a cancelled request.
                    if (!TextUtils.equals("" + mRequestID, requestID)) {
                        SinkLog.w(TAG, "requestVideoPauseAD ignore, different requestId,requestId: " + requestID);
                        return;
                    }
                    mRequestingPlayInfo = null;
                    cancelTimeoutCheck();
                    // When the session's ad extension is ad-free, the reply is reported as a
                    // success and the listener is not called at all.
                    if (FreeAdManager.getInstance().isExtendFree(Session.getInstance().mAdExtend)) {
                        SinkLog.i(TAG, "requestVideoPauseAD ignore,ad free");
                        reportADRequest(info, true, "", 2);
                        return;
                    }
                    boolean response = false;
                    int adDataSize = 0;
                    String errorCode = null;
                    if (bean != null && bean.status == 200 && bean.data != null) {
                        adDataSize = bean.data.size();
                        // Only ads whose type is in mSupportADList are kept, so a reply with data
                        // but none of those types ends as a failure.
                        mADList = mADRequest.getValidADs(bean, mSupportADList);
                        if (mADList != null && mADList.size() > 0) {
                            response = true;
                            SinkLog.i(TAG, "requestVideoPauseAD request,has valid ad");
                        } else {
                            SinkLog.i(TAG, "requestVideoPauseAD request, has no valid ad");
                        }
                    } else {
                        // A null bean or a non-200 status starts another attempt while attempts
                        // remain. The timeout was already cancelled above, and toRequestVideoAD
                        // arms a new one.
                        if (mCurrentRetryTime < mRetryCount) {
                            toRequestVideoAD();
                            return;
                        }
                        SinkLog.i(TAG, "requestVideoPauseAD request, ad failed or no ad");
                    }

                    if (response) {
                        if (mADListener != null) {
                            mADListener.onRequest(info, true, mADList);
                        }
                    } else {
                        callbackInvalidAD(info);
                        if (bean == null) {
                            errorCode = "208012";
                        } else if (bean.status != 200) {
                            errorCode = "208013";
                        } else if (bean.data == null || adDataSize == 0) {
                        } else {
                            SinkLog.w(TAG, "requestVideoPauseAD invalid ad data " + bean.data.size());
                            errorCode = "208014";
                        }
                        // Request type is 2 when the rights manager grants the LEBO_MAD feature,
                        // otherwise 1.
                        int requestType = 2;
                        if (!RightsManager.getSingleInstance().hasVipFeature("LEBO_MAD")) {
                            requestType = 1;
                        }
                        reportADRequest(info, TextUtils.isEmpty(errorCode), errorCode, requestType);
                    }
                }
            });
            mADPosId = adPosid;
            // Reset on every request so getADList and the attempt counter start fresh.
            mADList = null;
            mCurrentRetryTime = 0;
            SinkLog.i(TAG, "requestVideoPauseAD mRequestID: " + mRequestID);
            mADRequestBean = CreateUtils.createADRequestBean(info, mADPosId, 1);
            int cacheRetryCount = Preference.getInstance().getInt("pause_ad_retry_count", 0);
            // A missing or non-positive preference falls back to one attempt; for example, 0 gives
            // 1 and 3 gives 3.
            mRetryCount = cacheRetryCount > 0 ? cacheRetryCount : 1;
            SinkLog.i(TAG, "requestVideoPauseAD mRetryCount=" + mRetryCount + "  cacheRetryCount=" + cacheRetryCount);
            toRequestVideoAD();
        }
        return canRequestAD;
    }

    /**
     * Starts one attempt if any remain. It cancels the previous task, stamps a new requestId,
     * sends the request, arms the timeout and then counts the attempt.
     */
    final void toRequestVideoAD() {
        if (mADRequest == null) {
            SinkLog.i(TAG, "toRequestVideoAD,value is valid");
            return;
        }
        SinkLog.i(TAG, "toRequestVideoAD mCurrentRetryTime=" + mCurrentRetryTime);
        if (mCurrentRetryTime < mRetryCount && mADRequestBean != null) {
            mADRequest.cancelTask();
            mRequestID++;
            mADRequestBean.requestId = "" + mRequestID;
            mADRequest.requestAD(mADRequestBean, false);
            if (mHandler != null) {
                int cacheConnectTimeout = Preference.getInstance().getInt("pause_ad_connect_timeout", REQUEST_TIMEOUT);
                // A non-positive preference falls back to 2000 ms; for example, -1 gives 2000.
                int connectTimeout = cacheConnectTimeout > 0 ? cacheConnectTimeout : 2000;
                SinkLog.i(TAG, "cacheRetryCount cacheConnectTimeout=" + cacheConnectTimeout + " connectTimeout=" + connectTimeout);
                mHandler.postDelayed(mTimeoutCheckRunnable, connectTimeout);
            }
            mCurrentRetryTime++;
        }
    }

    /**
     * Allowed only when the ad switch is on, the play URL is not local, and the cast is a URL cast
     * whose MIME type is video or unknown; any other combination returns false.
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

    public List<ADBean.DataBean> getADList() {
        return mADList;
    }

    public void setOnRequestVideoPauseADListener(OnRequestVideoPauseADListener listener) {
        mADListener = listener;
    }

    /**
     * Reports failure to the listener with a null list. info must be non-null because its key is
     * logged.
     */
    final void callbackInvalidAD(OutParameters info) {
        SinkLog.i(TAG, "callbackInvalidAD key: " + info.getKey());
        if (mADListener != null) {
            mADListener.onRequest(info, false, null);
        }
    }

    final void reportADRequest(OutParameters info, boolean requestSuccess, String errorCode, int requestType) {
        SinkDataReport.getInstance().onADRequestComplete(info, "", mADPosId, 0, 0, false, requestSuccess, errorCode, requestType);
    }


    final void cancelTimeoutCheck() {
        SinkLog.i(TAG, "cancelTimeoutCheck");
        if (mHandler != null) {
            mHandler.removeCallbacks(mTimeoutCheckRunnable);
        }
    }

    /**
     * Reports an interruption only while a request still awaits its reply, then cancels it.
     */
    public void interruptRequest() {
        if (mRequestingPlayInfo != null) {
            SinkLog.i(TAG, "interruptRequest report interrupt");
            reportADRequest(mRequestingPlayInfo, false, "208016", 1);
        }
        cancelRequest();
    }

    /**
     * Incrementing mRequestID makes any reply still in flight fail the id check. The listener's
     * onCancelRequest is called even when nothing was pending.
     */
    public void cancelRequest() {
        SinkLog.i(TAG, "cancelRequest");
        mADList = null;
        mRequestingPlayInfo = null;
        mRequestID++;
        cancelTimeoutCheck();
        if (mADListener != null) {
            mADListener.onCancelRequest(mLastInfo);
        }
        if (mADRequest != null) {
            mADRequest.release();
        }
    }


    public static void releaseInstance() {
        sInstance = null;
    }

    public interface OnRequestVideoPauseADListener {
        void onRequest(OutParameters outParameters, boolean requestSuccess, List<ADBean.DataBean> adList);

        void onCancelRequest(OutParameters info);
    }
}
