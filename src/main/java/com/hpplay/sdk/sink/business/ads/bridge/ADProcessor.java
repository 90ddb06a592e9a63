/*
 * Acts as the single entry point for four kinds of ads: video patch, pause, back (exit), and video
 * pause. Each load method first checks whether the ad is allowed, then builds a fresh processor,
 * gives it the shared IADCallback, and starts its request. Show, dismiss, and status calls are
 * passed to the matching processor only when one exists. Key events go through the processors in a
 * fixed order, and release tears down the held processors.
 */
package com.hpplay.sdk.sink.business.ads.bridge;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.PlayerPositionReader;
import com.hpplay.sdk.sink.business.ads.bridge.front.VideoListAdUtils;
import com.hpplay.sdk.sink.business.ads.cloud.VideoPatchADRequest;
import com.hpplay.sdk.sink.business.ads.cloud.VideoPauseADRequest;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 广告入口
 */
public class ADProcessor implements PlayerPositionReader.OnChangeListener {
    private final String TAG = "AD_ADProcessor";
    //暂停广告
    private ProcessPauseAD mPauseAD;
    //后退广告
    private ProcessBackAD mBackAD;
    //视频贴片广告
    private ProcessVideoPatchAD mVideoPatchAD;
    //视频暂停广告
    private ProcessVideoPauseAD mVideoPauseAD;
    private IADCallback mADCallback;

    /**
     * A lazily created shared instance. The constructor is public too, so other instances can
     * still exist.
     */
    private static ADProcessor sInstance;

    public ADProcessor() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static ADProcessor getInstance() {
        if (sInstance == null) {
            sInstance = new ADProcessor();
        }
        return sInstance;
    }

    /**
     * Only drops the reference. It does not call release, so the caller must release the held
     * processors first.
     */
    public static void releaseInstance() {
        synchronized (ADProcessor.class) {
            sInstance = null;
        }
    }

    /**
     * 加载新版贴片广告
     *
     * @return true:广告请求是否成功
     */
    public boolean loadVideoPatchAD(Context context, RelativeLayout rootLayout, OutParameters playInfo) {
        // When playInfo.handleInside is set, both the patch request check and the video list check
        // must pass. When it is not set, the ad always loads.
        boolean canLoadAD = true;
        if (playInfo.handleInside
                && (!VideoPatchADRequest.getInstance().canRequestAD(playInfo) || !VideoListAdUtils.getInstance().canRequestVideoListAD(playInfo))) {
            canLoadAD = false;
        } else {
            mVideoPatchAD = new ProcessVideoPatchAD(context, rootLayout);
            // The callback is copied in at load time, so setADCallback must be called before the
            // load methods for the processor to report to it.
            mVideoPatchAD.setADCallback(mADCallback);
            mVideoPatchAD.requestAD(playInfo);
        }
        SinkLog.i(TAG, "loadVideoPatchAD canLoadAD: " + canLoadAD);
        return canLoadAD;
    }

    public ProcessVideoPatchAD getVideoPatchAD() {
        return mVideoPatchAD;
    }

    public void updateUiByLanguage() {
        if (mVideoPatchAD != null) {
            mVideoPatchAD.updateUiByLanguage();
        }
    }

    /**
     * 加载暂停广告
     *
     * @return true:广告请求是否成功
     */
    public boolean loadPauseAD(Context context, RelativeLayout rootLayout, OutParameters playInfo) {
        SinkLog.i(TAG, "loadPauseAD");
        boolean canLoadAD = true;
        //暂停广告目前只支持video的广告
        if (playInfo.castType != Bridge.CASTTYPE_URL || playInfo.mimeType != Bridge.MIMETYPE_VIDEO || !Switch.getInstance().isADEnable()) {
            canLoadAD = false;
        } else {
            mPauseAD = new ProcessPauseAD(context, rootLayout);
            mPauseAD.setADCallback(mADCallback);
            mPauseAD.requestAD(playInfo);
        }
        SinkLog.i(TAG, "loadPauseAD canLoadAD: " + canLoadAD);
        return canLoadAD;
    }

    /**
     * 展示暂停广告
     */
    public void showPauseAD() {
        if (mPauseAD != null) {
            SinkLog.i(TAG, "showPauseAD");
            mPauseAD.showAD();
        }
    }

    public boolean isPauseADShowing() {
        if (mPauseAD != null) {
            return mPauseAD.isShown();
        }
        return false;
    }

    /**
     * 关闭暂停广告
     */
    public void dismissPauseAD() {
        // Does nothing when the ad is not visible, so it is safe to call repeatedly.
        if (mPauseAD != null && mPauseAD.isShown()) {
            SinkLog.i(TAG, "dismissPauseAD");
            mPauseAD.dismiss();
        }
    }

    /**
     * 加载退出广告
     *
     * @return true:广告请求是否成功
     */
    public boolean loadBackAD(Context context, RelativeLayout rootLayout, OutParameters playInfo) {
        boolean canLoadAD = true;
        // Allowed for any media type except photos, as long as ads are enabled.
        if (playInfo.mimeType == Bridge.MIMETYPE_PHOTO || !Switch.getInstance().isADEnable()) {
            canLoadAD = false;
        } else {
            mBackAD = new ProcessBackAD(context, rootLayout);
            mBackAD.setADCallback(mADCallback);
            mBackAD.requestAD(playInfo);
        }
        SinkLog.i(TAG, "loadBackAD canLoadAD: " + canLoadAD);
        return canLoadAD;
    }

    public void showBackAD() {
        if (mBackAD != null) {
            SinkLog.i(TAG, "showBackAD");
            mBackAD.showAD();
        }
    }

    /**
     * 返回广告弹出状态，整个生命周期不能只使用{@link ProcessBackAD#isPreVideoPause()}判断是否暂停视频
     */
    public boolean isBackADShowing() {
        if (mBackAD != null) {
            return mBackAD.isShown();
        }
        return false;
    }

    /**
     * 广告关闭
     */
    public void dismissBackAD() {
        if (mBackAD != null && mBackAD.isShown()) {
            SinkLog.i(TAG, "dismissBackAD");
            // Status 0 records "continue playing" before hiding, so getDismissStatus tells callers
            // this was not an exit.
            mBackAD.setDismissStatus(0);
            mBackAD.dismiss();
        }
    }

    public void setADCallback(IADCallback callback) {
        mADCallback = callback;
    }


    /**
     * Position changes are ignored.
     */
    @Override
    public void onChangePosition(int position) {
    }

    /*
      视频暂停广告
     */
    public boolean loadVideoPauseAD(Context context, RelativeLayout rootLayout, OutParameters playInfo) {
        boolean canLoadAD = true;
        // Unlike the patch ad, only the pause request check applies when handleInside is set.
        if (playInfo.handleInside && !VideoPauseADRequest.getInstance().canRequestAD(playInfo)) {
            canLoadAD = false;
        } else {
            mVideoPauseAD = new ProcessVideoPauseAD(context, rootLayout);
            // The stored limit defaults to 2. A processor whose failed count is at or above it,
            // for example 2 ≥ 2, sends no request, and the method returns false.
            int imaxFailedCount = Preference.getInstance().getInt("pause_ad_play_failed_max", 2);
            SinkLog.i(TAG, "loadVideoPauseAD imaxFailedCount:" + imaxFailedCount + "," + mVideoPauseAD.getAdFailedCt());
            if (mVideoPauseAD != null && mVideoPauseAD.getAdFailedCt() >= imaxFailedCount) {
                SinkLog.w(TAG, "loadVideoPauseAD AdFailedCt：" + mVideoPauseAD.getAdFailedCt());
                canLoadAD = false;
            } else {
                mVideoPauseAD.setADCallback(mADCallback);
                mVideoPauseAD.requestAD(playInfo);
            }
        }
        SinkLog.i(TAG, "loadVideoPauseAD canLoadAD: " + canLoadAD);
        return canLoadAD;
    }

    /**
     * The processors are asked in a fixed order: patch, pause, back, then video pause. The first
     * that consumes the event stops the chain, so an earlier visible ad wins.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        if (mVideoPatchAD != null && mVideoPatchAD.handleKeyEvent(event)) {
            SinkLog.i(TAG, "handleKeyEvent by VideoPatchAD");
            return true;
        }
        if (mPauseAD != null && mPauseAD.handleKeyEvent(event)) {
            SinkLog.i(TAG, "handleKeyEvent by PauseAD");
            return true;
        }
        if (mBackAD != null && mBackAD.handleKeyEvent(event)) {
            SinkLog.i(TAG, "handleKeyEvent by BackAD");
            return true;
        }
        if (mVideoPauseAD != null && mVideoPauseAD.handleKeyEvent(event)) {
            return true;
        }

        SinkLog.i(TAG, "handleKeyEvent return false");
        return false;
    }

    /**
     * The video pause processor is not released here. It is released only through
     * releaseVideoPauseAD.
     */
    public void release() {
        releaseVideoPatchAD();
        releasePauseAD();
        releaseBackAD();
    }

    private void releaseVideoPatchAD() {
        SinkLog.i(TAG, "releaseVideoPatchAD");
        if (mVideoPatchAD != null) {
            mVideoPatchAD.release();
            mVideoPatchAD = null;
        }
    }

    private void releasePauseAD() {
        if (mPauseAD != null) {
            mPauseAD.release();
            mPauseAD = null;
        }
    }

    private void releaseBackAD() {
        if (mBackAD != null) {
            mBackAD.release();
            mBackAD = null;
        }
    }

    public void releaseVideoPauseAD() {
        if (mVideoPauseAD != null) {
            mVideoPauseAD.release();
            mVideoPauseAD = null;
        }
    }
}
