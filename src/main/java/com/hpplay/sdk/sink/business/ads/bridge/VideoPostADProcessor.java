/*
 * Holds the process-wide post-roll ad state for a play session. loadVideoPostAD returns true only
 * when mimeType is 102, castType is 1, the cloud ad switch is on and handleInside is set. In that
 * case it registers a PostADCloudListener and starts a request with "12". adBean stays null until
 * processData stores an item, and release clears it and cancels the request. resetInstance drops
 * the singleton, so the next getInstance builds a new one.
 */
package com.hpplay.sdk.sink.business.ads.bridge;

import com.hpplay.sdk.sink.bean.PostADBean;
import com.hpplay.sdk.sink.business.ads.cloud.VideoPostADRequester;
import com.hpplay.sdk.sink.cloud.CloudSwitch;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class VideoPostADProcessor {
    private static VideoPostADProcessor instance;
    private final String TAG = "ProcessVideoPostAD";
    private final int adType = 12;
    private PostADBean.DataBean adBean;

    private VideoPostADProcessor() { }

    /**
     * Synchronized, so concurrent first calls create one instance.
     */
    public static synchronized VideoPostADProcessor getInstance() {
        if (instance == null) {
            instance = new VideoPostADProcessor();
        }
        return instance;
    }

    /**
     * @description 请求后贴片广告
     */
    public boolean loadVideoPostAD(OutParameters outParameters) {
        boolean canLoadAD = false;
        if (outParameters == null) {
            SinkLog.w(TAG, "ProcessVideoPostAD,value is invalid");
        } else {
            if (outParameters.mimeType == 102 && outParameters.castType == 1 && CloudSwitch.getInstance().isAdEnabled()) {
                canLoadAD = true;
                // The other conditions already set canLoadAD, but without handleInside the method
                // returns false and makes no request.
                if (!outParameters.handleInside) {
                    SinkLog.i(TAG, "loadVideoPostAD,not handle inside, canLoadAD false");
                    return false;
                }
                VideoPostADRequester videoPostADRequester = VideoPostADRequester.getInstance();
                if (outParameters.handleInside) {
                    videoPostADRequester.setListener(new PostADCloudListener(this));
                    videoPostADRequester.requestPostAD(outParameters, "12");
                }
            }
            SinkLog.i(TAG, "loadVideoPostAD canLoadAD: " + canLoadAD);
        }
        return canLoadAD;
    }

    private void processData(PostADBean.DataBean bean) {
        SinkLog.i(TAG, "processData");
        adBean = bean;
    }

    public PostADBean.DataBean getADBean() {
        return adBean;
    }

    public void release() {
        SinkLog.i(TAG, "release");
        adBean = null;
        VideoPostADRequester.getInstance().cancelRequest();
    }

    public static void resetInstance() {
        instance = null;
    }
}
