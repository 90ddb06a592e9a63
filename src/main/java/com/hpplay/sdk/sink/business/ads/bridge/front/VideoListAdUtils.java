/*
 * Process-wide singleton that spaces out ad requests for list-type playback. When
 * canRequestVideoListAD grants a list request, it clears a flag and posts a delayed main-looper
 * message that sets the flag again after the interval stored in PreferenceStore. Non-list playback
 * cancels that wait, and release drops the handler and the static instance.
 */
package com.hpplay.sdk.sink.business.ads.bridge.front;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;

/**
 * 控制投屏列表类型广告的请求间隔
 */
public class VideoListAdUtils {
    private static final String TAG = "AD_VideoListAdUtils";
    /**
     * Cleared when a list request is granted with a positive interval; set again by the delayed
     * message, by non-list playback or by release.
     */
    boolean isRequestVideoListAD = true;
    private static final int MSG_VIDEO_LIST_AD_SPACE_TIME = 1;
    private LBHandler mHandler = new LBHandler(Looper.getMainLooper(), TAG, new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_VIDEO_LIST_AD_SPACE_TIME) {
                SinkLog.i(TAG, "msg, video list ad space time");
                isRequestVideoListAD = true;
            }
            return false;
        }
    });

    private static VideoListAdUtils sInstance;

    private VideoListAdUtils() {

    }

    public static synchronized VideoListAdUtils getInstance() {
        if (sInstance == null) {
            sInstance = new VideoListAdUtils();
        }
        return sInstance;
    }

    public boolean canRequestVideoListAD(OutParameters playInfo) {
        // 判断中间播放是否为投屏列表，如果是则判断请求间隔时间,目前只处理投屏列表广告类型情况下的间隔时间
        if (playInfo.urls != null && playInfo.urls.length > 0) {
            // 投屏列表类型
            SinkLog.i(TAG, "canRequestVideoListAD " + isRequestVideoListAD);
            if (!isRequestVideoListAD) {
                SinkLog.i(TAG, "loadVideoPatchAD, canLoadAD  false,request ad time not coming ");
                return false;
            }
            // 广告请求间隔时间
            int time = PreferenceStore.getVideoListAdSpaceTime();
            if (time > 0) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(MSG_VIDEO_LIST_AD_SPACE_TIME, time * 1000);
                }
                isRequestVideoListAD = false;
            }
            return true;
        } else {
            // Non-list playback ends any pending wait, so the next list request is allowed at
            // once.
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            isRequestVideoListAD = true;
            return true;
        }
    }

    public void release() {
        SinkLog.i(TAG, "release");
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        isRequestVideoListAD = true;
        // With sInstance cleared, getInstance builds a fresh instance with a new handler.
        sInstance = null;
    }

    public static void releaseInstance(){
        // Unlike release, this leaves the old instance's handler and any pending message in place.
        sInstance = null;
    }
}
