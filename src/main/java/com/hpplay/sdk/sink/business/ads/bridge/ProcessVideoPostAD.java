/*
 * Keeps one post-roll ad result at position 12 for the process. requestAD starts a network request
 * only for an in-app handled URL video cast while ads are switched on, and a successful result is
 * stored for getData. release clears that data and cancels the request. releaseInstance drops the
 * singleton so the next getInstance builds a fresh one.
 */
package com.hpplay.sdk.sink.business.ads.bridge;

import com.hpplay.sdk.sink.bean.PostADBean;
import com.hpplay.sdk.sink.business.ads.cloud.VideoPostADRequest;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class ProcessVideoPostAD {
    private final String TAG = "ProcessVideoPostAD";
    private final int AD_POSITION = 12;
    private PostADBean.DataBean mVideoPostData;

    private ProcessVideoPostAD() {
    }

    private static ProcessVideoPostAD sInstance;

    /**
     * Created lazily under the class lock on first use.
     */
    public static synchronized ProcessVideoPostAD getInstance() {
        if (sInstance == null) {
            sInstance = new ProcessVideoPostAD();
        }
        return sInstance;
    }

    /**
     * 请求视频后贴广告
     *
     * @param playInfo 投屏参数
     */
    public boolean requestAD(OutParameters playInfo) {
        // Returns true only when a request was started, which needs video mime type, a URL cast,
        // ads enabled and handleInside. For example, a video URL cast played by a third-party
        // player returns false without requesting.
        if (playInfo == null) {
            SinkLog.w(TAG, "ProcessVideoPostAD,value is invalid");
            return false;
        }
        // 默认false
        boolean canLoadAD = false;
        if (playInfo.mimeType == Bridge.MIMETYPE_VIDEO && playInfo.castType == Bridge.CASTTYPE_URL
                && Switch.getInstance().isADEnable()) {
            if (!playInfo.handleInside) {
                SinkLog.i(TAG, "loadVideoPostAD,not handle inside, canLoadAD " + canLoadAD);
                return canLoadAD;
            }
            VideoPostADRequest videoPostADRequest = VideoPostADRequest.getInstance();
            // Always true at this point, since the not-handleInside case has already returned.
            if (playInfo.handleInside) {
                videoPostADRequest.setOnRequestVideoPatchADListener(new VideoPostADRequest.OnRequestVideoPostADListener() {
                    @Override
                    public void onRequest(OutParameters playInfo, boolean success, PostADBean.DataBean dataBean) {
                        // A failed request leaves any earlier stored data in place.
                        if (success) {
                            processData(dataBean);
                        } else {
                            SinkLog.i(TAG, "requestAD has no valid ad from net");
                        }
                    }

                    @Override
                    public void onCancelRequest(OutParameters playInfo) {
                        SinkLog.i(TAG, "onCancelRequest");
                    }
                });
                videoPostADRequest.requestVideoPostAD(playInfo, "" + AD_POSITION);
            }
            canLoadAD = true;
        }
        SinkLog.i(TAG, "loadVideoPostAD canLoadAD: " + canLoadAD);
        return canLoadAD;
    }

    final void processData(PostADBean.DataBean dataBean) {
        SinkLog.i(TAG, "processData");
        // Overwrites earlier data, including with null if a success reports no bean.
        mVideoPostData = dataBean;
    }

    public PostADBean.DataBean getData() {
        return mVideoPostData;
    }

    public void release() {
        SinkLog.i(TAG, "release");
        mVideoPostData = null;
        VideoPostADRequest.getInstance().cancelRequest();
    }

    public static void releaseInstance() {
        // Only drops the reference. Clearing the data and cancelling the request are done by
        // release.
        sInstance = null;
    }
}
