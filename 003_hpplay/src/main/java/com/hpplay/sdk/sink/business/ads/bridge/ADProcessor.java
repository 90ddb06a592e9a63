/*
 * Manages three kinds of cast ads on the sink side: video patch, pause and back ads. All of them
 * sit behind a lazily created process-wide instance. Each load method checks the OutParameters and
 * cloud switches, then builds a new processor on the caller's container, gives it the current
 * ADProcessorCallback and starts its request. setAdKeys must run before a load for that processor
 * to get the callback, because the callback is only passed at creation. Key events go to the
 * existing processors in a fixed order, and release tears all three down and clears their fields.
 */
package com.hpplay.sdk.sink.business.ads.bridge;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.PlayerPositionListener;
import com.hpplay.sdk.sink.business.ads.bridge.front.VideoListAdUtils;
import com.hpplay.sdk.sink.business.ads.cloud.AdCloudManager;
import com.hpplay.sdk.sink.cloud.CloudSwitch;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 投屏广告管理类
 * 分发按键消息
 */

public class ADProcessor implements PlayerPositionListener {
    private final String tag = "AD_ADProcessor";
    /**
     * Created by getInstance on first use; resetInstance drops the reference so the next
     * getInstance builds a new one.
     */
    private static ADProcessor instance;
    private VideoPatchADProcessor videoPatchAD;
    private PauseADProcessor pauseAD;
    private BackADProcessor backAD;
    /**
     * Passed to each processor when it is created; setting a new value later does not reach
     * processors already built.
     */
    private ADProcessorCallback adKeys;

    public ADProcessor() {
    }

    public static synchronized ADProcessor getInstance() {
        if (instance == null) {
            instance = new ADProcessor();
        }
        return instance;
    }

    /**
     * Only clears the reference and does not call release, so processors held by the old instance
     * are not torn down here.
     */
    public static void resetInstance() {
        synchronized (ADProcessor.class) {
            instance = null;
        }
    }

    // 贴片广告相关处理
    /**
     * @return true即表示正常走广告逻辑，false表示未走广告
     */
    public boolean loadVideoPatchAD(Context context, RelativeLayout container, OutParameters outParameters) {
        // Starts as true, so when handleInside is false both checks are skipped and the patch ad
        // always loads.
        boolean canLoadAD = true;
        if (outParameters.handleInside) {
            if (!AdCloudManager.getInstance().canLoadAD(outParameters)) {
                canLoadAD = false;
            }
            // The video-list check runs only if the cloud check already passed; both must pass for
            // the ad to load.
            if (canLoadAD && !VideoListAdUtils.getInstance().canRequestVideoListAd(outParameters)) {
                canLoadAD = false;
            }
        }
        if (canLoadAD) {
            // Any earlier videoPatchAD reference is overwritten here without release being called
            // on it.
            videoPatchAD = new VideoPatchADProcessor(context, container);
            videoPatchAD.setListener(adKeys);
            videoPatchAD.startAD(outParameters);
        }
        SinkLog.i(tag, "loadVideoPatchAD canLoadAD: " + canLoadAD);
        return canLoadAD;
    }

    public VideoPatchADProcessor getVideoPatchAD() {
        return videoPatchAD;
    }

    public void stopVideoPatchAD() {
        // Only asks the processor to update its loading tip; the processor stays referenced until
        // release().
        if (videoPatchAD != null) videoPatchAD.updateLoadingTip();
    }


    // 片头暂停广告相关处理
    /**
     * @return true即表示正常走广告逻辑，false表示未走广告
     */
    public boolean loadPauseAD(Context context, RelativeLayout container, OutParameters outParameters) {
        SinkLog.i(tag, "loadPauseAD");
        boolean canLoadAD = false;
        // All three conditions are required together; otherwise nothing is created and the method
        // returns false.
        if (outParameters.castType == 1
                && outParameters.mimeType == 102
                && CloudSwitch.getInstance().isAdEnabled()) {
            canLoadAD = true;
            pauseAD = new PauseADProcessor(context, container);
            pauseAD.setListener(adKeys);
            pauseAD.requestAD(outParameters);
        }
        SinkLog.i(tag, "loadPauseAD canLoadAD: " + canLoadAD);
        return canLoadAD;
    }

    /**
     * 展示片头暂停广告，请提前判断是否有广告数据
     */
    public void showPauseAD() {
        // Does nothing if loadPauseAD never created a processor; callers must check beforehand
        // that the request returned data.
        if (pauseAD != null) {
            SinkLog.i(tag, "showPauseAD");
            pauseAD.showAD();
        }
    }

    public boolean isPauseADShowing() {
        return pauseAD != null ? pauseAD.isShowing() : false;
    }

    public void dismissPauseAD() {
        if (pauseAD != null && pauseAD.isShowing()) {
            SinkLog.i(tag, "dismissPauseAD");
            pauseAD.dismiss();
        }
    }


    // 返回广告相关处理
    public boolean loadBackAD(Context context, RelativeLayout container, OutParameters outParameters) {
        boolean canLoadAD = false;
        // Any mimeType except 103 qualifies, as long as the cloud ad switch is on.
        if (outParameters.mimeType != 103 && CloudSwitch.getInstance().isAdEnabled()) {
            canLoadAD = true;
            backAD = new BackADProcessor(context, container);
            backAD.setListener(adKeys);
            backAD.requestAD(outParameters);
        }
        SinkLog.i(tag, "loadBackAD canLoadAD: " + canLoadAD);
        return canLoadAD;
    }

    /**
     * 展示返回确认广告，请提前判断是否有广告数据
     */
    public void showBackAD() {
        if (backAD != null) {
            SinkLog.i(tag, "showBackAD");
            backAD.showAD();
        }
    }

    public boolean isBackADShowing() {
        return backAD != null ? backAD.isShowing() : false;
    }

    public void dismissBackAD() {
        if (backAD != null && backAD.isShowing()) {
            SinkLog.i(tag, "dismissBackAD");
            // Close type 0 is recorded before dismiss; BackADClickListener uses 0 for see-more and
            // 1 for exit.
            backAD.setCloseType(0);
            backAD.dismiss();
        }
    }

    public void setAdKeys(ADProcessorCallback adKeys) {
        this.adKeys = adKeys;
    }

    public boolean handleKeyEvent(KeyEvent event) {
        boolean handled = true;
        // The order sets priority, and the first processor that consumes the event ends the chain.
        // Example: if all three exist and the patch ad returns false, the pause ad is asked next,
        // and the back ad only if the pause ad also declines.
        if (videoPatchAD != null && videoPatchAD.handleKeyEvent(event)) {
            SinkLog.i(tag, "handleKeyEvent by VideoPatchAD");
        } else if (pauseAD != null && pauseAD.handleKeyEvent(event)) {
            SinkLog.i(tag, "handleKeyEvent by PauseAD");
        } else if (backAD != null && backAD.handleKeyEvent(event)) {
            SinkLog.i(tag, "handleKeyEvent by BackAD");
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Required by PlayerPositionListener; position updates are ignored.
     */
    @Override
    public void onChangePosition(int totalPosition) {
    }

    /**
     * Each step nulls its field after releasing it, so a second release does nothing and later
     * load calls start from fresh processors.
     */
    public void release() {
        releaseVideoPatchAD();
        releasePauseAD();
        releaseBackAD();
    }

    private void releaseVideoPatchAD() {
        SinkLog.i(tag, "releaseVideoPatchAD");
        if (videoPatchAD != null) {
            videoPatchAD.release();
            videoPatchAD = null;
        }
    }

    private void releasePauseAD() {
        if (pauseAD != null) {
            pauseAD.release();
            pauseAD = null;
        }
    }

    private void releaseBackAD() {
        if (backAD != null) {
            backAD.release();
            backAD = null;
        }
    }
}
