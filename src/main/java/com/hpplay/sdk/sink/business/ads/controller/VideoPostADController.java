/*
 * Chooses and wraps the post-roll ad view. The constructor picks a pager-based controller when the
 * androidx ViewPager class can be loaded and a flipper-based one otherwise, and every later call
 * is passed straight to the chosen controller. getView hands that controller to callers that need
 * the view itself.
 */
package com.hpplay.sdk.sink.business.ads.controller;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.bean.PostADBean;
import com.hpplay.sdk.sink.business.ads.controller.videopost.BasePostADController;
import com.hpplay.sdk.sink.business.ads.controller.videopost.ViewFlipperADController;
import com.hpplay.sdk.sink.business.ads.controller.videopost.ViewPagerADController;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.List;

public class VideoPostADController {
    public final String TAG = "VideoPostAD_VideoPostADController";
    private BasePostADController mBasePostADController;

    public VideoPostADController(Context context, List<PostADBean.ADBean> positionMap, FrameLayout parentView, OutParameters outParameters) {
        Class clz = null;
        // Class.forName only probes for the class; any failure leaves clz null, which selects the
        // flipper fallback, so apps without androidx still get a working view.
        try {
            clz = Class.forName("androidx.viewpager.widget.ViewPager");
        } catch (Exception e) {
        }
        if (clz != null) {
            mBasePostADController = new ViewPagerADController(context, positionMap, parentView, outParameters);
            SinkLog.i(TAG, "VideoPostADController,use viewpager");
        } else {
            mBasePostADController = new ViewFlipperADController(context, positionMap, parentView, outParameters);
            SinkLog.i(TAG, "VideoPostADController,use viewflipper");
        }
    }

    public void showAD(String url, int resourceXPosition) {
        SinkLog.i(TAG, "showAD");
        // mBasePostADController is assigned on both constructor paths, so the delegating methods
        // can call it directly.
        mBasePostADController.showAD(url, resourceXPosition);
    }

    public boolean handleKeyEvent(KeyEvent event) {
        SinkLog.i(TAG, "handleKeyEvent");
        return mBasePostADController.handleKeyEvent(event);
    }

    public void release() {
        SinkLog.i(TAG, "release");
        mBasePostADController.release();
    }

    public BasePostADController getView() {
        return mBasePostADController;
    }
}
