/*
 * Requests front-patch video ads for one URL video cast at a time, with a timeout and a bounded
 * number of attempts, and tells the single OnRequestVideoPatchADListener the outcome.
 * requestVideoPatchAD checks canRequestAD, resets the attempt state and sends the first attempt
 * through toRequestVideoAD. Each attempt gets a new request id and arms mTimeoutCheckRunnable. The
 * reply listener and the timeout runnable then either retry while mCurrentRetryTime is below
 * mRetryCount, or report to SinkDataReport and call the listener. cancelRequest and
 * interruptRequest bump the request id so that late replies are dropped.
 */
package com.hpplay.sdk.sink.business.ads.cloud;

import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.bean.ADRequestBean;
import com.hpplay.sdk.sink.business.ads.OnRequestADListener;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.freead.FreeAdManager;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Utils;

import java.util.List;

/**
 * 视频前贴广告请求
 * Asked as soon as a video cast starts, so the ads are ready when the player shows; the timeout and
 * retry count are the ones the last front-patch reply stored (ADRequest).
 */
public class VideoPatchADRequest {
    private final String TAG = "AD_VideoPatchADRequest";
    private static VideoPatchADRequest sInstance;
    private static final int REQUEST_TIMEOUT = 2000;
    private String mADPosId;
    private OnRequestVideoPatchADListener mADListener;
    private List<ADBean.DataBean> mADList;
    private ADRequestBean mADRequestBean;
    private ADRequest mADRequest;
    /**
     * Raised on every attempt and on every cancel; a reply is used only when its requestId string
     * equals the current value.
     */
    private int mRequestID;
    private List<Integer> mSupportADList = CreateUtils.createVideoPatchSupportList();
    private OutParameters mRequestingPlayInfo;
    /**
     * Kept after a reply arrives, so the timeout report and onCancelRequest still have play info;
     * mRequestingPlayInfo below is cleared on reply and marks a request still awaiting its answer.
     */
    private OutParameters mLastInfo;
    private LBHandler mHandler = new LBHandler(TAG, null);
    private int mRetryCount = 0;
    private int mCurrentRetryTime = 0;

    /**
     * Fires when an attempt gets no reply in time. With stored retry count 3, attempts 1 and 2
     * time out into a new attempt, and the third timeout cancels and reports 208015.
     */
    private Runnable mTimeoutCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // mCurrentRetryTime was already raised by toRequestVideoAD, so it counts attempts
            // sent, not attempts failed.
            if (mCurrentRetryTime < mRetryCount) {
                toRequestVideoAD();
            } else {
                SinkLog.w(TAG, "load ad timeout");
                cancelRequest();
                reportADRequest(mLastInfo, false, "208015");
                callbackInvalidAD(mLastInfo);
            }
        }
    };

    private VideoPatchADRequest() {
        mADRequest = new ADRequest(Session.getInstance().mContext);
    }

    public static synchronized VideoPatchADRequest getInstance() {
        if (sInstance == null) {
            sInstance = new VideoPatchADRequest();
        }
        return sInstance;
    }

    public static void release() {
        synchronized (VideoPatchADRequest.class) {
            sInstance = null;
        }
    }

    public static void releaseInstance() {
        sInstance = null;
    }

    /**
     * Returns whether a request was started; the listener hears of the ads, or of none, once the
     * reply, the last retry or the timeout comes.
     */
    public boolean requestVideoPatchAD(final OutParameters info, String adPosId) {
        if (!canRequestAD(info)) {
            return false;
        }
        // Drops the previous request's timer before its state is overwritten, so it cannot fire
        // against this request.
        cancelTimeoutCheck();
        mLastInfo = info;
        mRequestingPlayInfo = info;
        // Replaced on each request; it captures this call's info, so the callback reports the cast
        // that asked.
        mADRequest.setOnRequestADListener(new OnRequestADListener() {
            @Override
            public void onRequestAD(String adPosId, String requestID, ADBean bean) {
                if (!TextUtils.equals("" + mRequestID, requestID)) {
                    SinkLog.w(TAG, "requestVideoPatchAD ignore, different requestId,requestId: " + requestID);
                    return;
                }
                mRequestingPlayInfo = null;
                cancelTimeoutCheck();
                // Ad-free sessions count as a successful request that simply has no ads to show.
                if (FreeAdManager.getInstance().isExtendFree(Session.getInstance().mAdExtend)) {
                    SinkLog.i(TAG, "requestVideoPatchAD ignore,ad free");
                    reportADRequest(info, true, "");
                    callbackInvalidAD(info);
                    return;
                }
                if (bean != null && bean.status == 200 && bean.data != null) {
                    mADList = mADRequest.getValidADs(bean, mSupportADList);
                } else if (mCurrentRetryTime < mRetryCount) {
                    toRequestVideoAD();
                    return;
                }
                if (mADList != null && mADList.size() > 0) {
                    SinkLog.i(TAG, "requestVideoPatchAD request,has valid ad");
                    reportADRequest(info, true, "");
                    if (mADListener != null) {
                        mADListener.onRequest(info, true, mADList);
                    }
                    return;
                }
                // A 200 reply with null or empty data leaves errorCode null, which
                // TextUtils.isEmpty turns into a reported success with no ads; 208014 means ads
                // came back but none passed getValidADs.
                String errorCode = null;
                if (bean == null) {
                    errorCode = "208012";
                } else if (bean.status != 200) {
                    errorCode = "208013";
                } else if (bean.data != null && bean.data.size() > 0) {
                    errorCode = "208014";
                }
                SinkLog.i(TAG, "requestVideoPatchAD request, has no valid ad " + errorCode);
                reportADRequest(info, TextUtils.isEmpty(errorCode), errorCode);
                callbackInvalidAD(info);
            }
        });
        mADPosId = adPosId;
        mADList = null;
        mCurrentRetryTime = 0;
        mADRequestBean = CreateUtils.createADRequestBean(info, mADPosId, 1);
        int cacheRetryCount = PreferenceStore.getAdRetryCount();
        // A stored count of 0 or less falls back to a single attempt.
        mRetryCount = cacheRetryCount > 0 ? cacheRetryCount : 1;
        SinkLog.i(TAG, "requestVideoPatchAD mRetryCount=" + mRetryCount);
        toRequestVideoAD();
        return true;
    }

    final void toRequestVideoAD() {
        // Stops once mCurrentRetryTime reaches mRetryCount, and before requestVideoPatchAD has
        // built a request bean.
        if (mADRequest == null || mADRequestBean == null || mCurrentRetryTime >= mRetryCount) {
            return;
        }
        SinkLog.i(TAG, "toRequestVideoAD mCurrentRetryTime=" + mCurrentRetryTime);
        // Cancels the previous attempt's task before the same bean is sent again with a new id.
        mADRequest.cancelTask();
        mRequestID++;
        mADRequestBean.requestId = "" + mRequestID;
        mADRequest.requestAD(mADRequestBean, true);
        int cacheConnectTimeout = PreferenceStore.getAdConnectTimeout();
        // Uses the stored connect timeout when positive, otherwise 2000 ms.
        mHandler.postDelayed(mTimeoutCheckRunnable, cacheConnectTimeout > 0 ? cacheConnectTimeout : REQUEST_TIMEOUT);
        mCurrentRetryTime++;
    }

    /**
     * Requires the cloud ad switch, a non-local play URL, castType 1 and a video (mimeType 102 or
     * 0). info must not be null.
     */
    public boolean canRequestAD(OutParameters info) {
        boolean isAdEnable = Switch.getInstance().isADEnable();
        boolean isLocalUrl = Utils.isLocalURL(info.getPlayUrl());
        if (!isAdEnable || isLocalUrl) {
            SinkLog.i(TAG, "canRequestAD false,isLocalUrl: " + isLocalUrl);
            return false;
        }
        return info.castType == Bridge.CASTTYPE_URL && (info.mimeType == Bridge.MIMETYPE_VIDEO || info.mimeType == Bridge.MIMETYPE_UNKNOWN);
    }

    public List<ADBean.DataBean> getADList() {
        return mADList;
    }

    public void setOnRequestVideoPatchADListener(OnRequestVideoPatchADListener listener) {
        mADListener = listener;
    }

    final void callbackInvalidAD(OutParameters info) {
        if (mADListener != null) {
            mADListener.onRequest(info, false, null);
        }
    }

    final void reportADRequest(OutParameters info, boolean requestSuccess, String errorCode) {
        SinkDataReport.getInstance().onADRequestComplete(info, "", mADPosId, 0, 0, false, requestSuccess, errorCode, 1);
    }

    final void cancelTimeoutCheck() {
        mHandler.removeCallbacks(mTimeoutCheckRunnable);
    }

    /**
     * Reports code 208016 when a request was still waiting for its reply, then cancels it.
     */
    public void interruptRequest() {
        if (mRequestingPlayInfo != null) {
            reportADRequest(mRequestingPlayInfo, false, "208016");
        }
        cancelRequest();
    }

    public void cancelRequest() {
        SinkLog.i(TAG, "cancelRequest");
        mADList = null;
        mRequestingPlayInfo = null;
        // Makes any reply still in flight fail the id check in onRequestAD.
        mRequestID++;
        cancelTimeoutCheck();
        if (mADListener != null) {
            mADListener.onCancelRequest(mLastInfo);
        }
        if (mADRequest != null) {
            mADRequest.release();
        }
    }

    public interface OnRequestVideoPatchADListener {
        void onRequest(OutParameters outParameters, boolean requestSuccess, List<ADBean.DataBean> adList);

        void onCancelRequest(OutParameters info);
    }
}
