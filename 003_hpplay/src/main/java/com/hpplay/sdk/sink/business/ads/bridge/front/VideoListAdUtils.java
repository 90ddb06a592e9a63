/*
 * Throttles ad requests made while playback carries a URL list. A single shared instance holds a
 * canRequest gate and a main-looper handler, which is sent MSG_REQUEST_AD once the configured gap
 * has passed. release drops pending messages and clears the shared instance, so the next
 * getInstance builds a fresh one.
 */
package com.hpplay.sdk.sink.business.ads.bridge.front;

import android.os.Looper;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;

public class VideoListAdUtils {
    private final static String tag = "AD_VideoListAdUtils";
    /**
     * Package-visible gate; within this file it is set to false only when a gap is scheduled, and
     * back to true only on a call without URLs or on release.
     */
    boolean canRequest = true;
    private static final int MSG_REQUEST_AD = 1;
    private LBHandler handler;
    private static VideoListAdUtils instance;

    private VideoListAdUtils() {
        handler = new LBHandler(Looper.getMainLooper(), tag, new VideoListAdCallback(this));
    }

    public static synchronized VideoListAdUtils getInstance() {
        if (instance == null) {
            instance = new VideoListAdUtils();
        }
        return instance;
    }

    /*
     * 判断当前是否允许进行广告请求
     * 返回true表示允许请求;允许时若配置了间隔时间,则在该时间后向handler发送消息
     */
    public boolean canRequestVideoListAd(OutParameters outParameters) {
        // With URLs present, an open gate returns true; if a gap in seconds is configured, it also
        // schedules MSG_REQUEST_AD after spaceTime * 1000 ms and closes the gate. A closed gate
        // returns false, and a zero gap never closes it. Without URLs, pending messages are
        // dropped, the gate reopens and true is returned.
        if (outParameters.urls != null && outParameters.urls.length > 0) {
            SinkLog.i(tag, "canRequestVideoListAD " + canRequest);
            if (canRequest) {
                int spaceTime = PreferenceStore.getVideoListAdSpaceTime();
                if (spaceTime > 0) {
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(MSG_REQUEST_AD, spaceTime * 1000);
                    }
                    canRequest = false;
                }
            } else {
                SinkLog.i(tag, "loadVideoPatchAD, canLoadAD  false,request ad time not coming ");
                return false;
            }
        } else {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            canRequest = true;
        }
        return true;
    }


    public void release() {
        SinkLog.i(tag, "release");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        canRequest = true;
        instance = null;
    }

    /**
     * Unlike release, this leaves the old instance's handler and its pending messages untouched.
     */
    public static void resetInstance() {
        instance = null;
    }


}
