/*
 * Shows post-video ads as a ViewFlipper with one image slide per ad, moved by the left and right
 * remote keys. showAd runs the base setup and then initSubView, which adds the flipper and calls
 * releaseSubView. releaseSubView creates the slides, starts their loads and calls initViews.
 * focusIndex and lastFocusIndex are shifted directly on each move, since no page listener is
 * attached.
 */
package com.hpplay.sdk.sink.business.ads.controller.postad;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.hpplay.sdk.sink.bean.PostADBean.ADBean;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader2;

import java.util.List;

public class ViewFlipperADController extends VideoPostADController {
    public ViewFlipper flipper;
    private final String logTag = "VideoPostAD_ViewFlipperADController";

    public ViewFlipperADController(Context context, List<ADBean> adList, FrameLayout frameLayout, OutParameters outParameters) {
        super(context, adList, frameLayout, outParameters);
    }

    @Override
    public void showAd(String imagePath, int showTime) {
        super.showAd(imagePath, showTime);
        initSubView();
    }

    @Override
    protected void initSubView() {
        flipper = new ViewFlipper(context);
        addView(flipper, imageLayoutParams);
        releaseSubView();
    }

    @Override
    public void releaseSubView() {
        // With no ads, no slides are created and initViews is not called.
        if (adList == null || adList.size() == 0) {
            SinkLog.w(logTag, "drawViewpager,value is invalid");
            return;
        }
        for (int i = 0; i < adList.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            flipper.addView(imageView);
            ImageLoader2.with(context).load(adList.get(i).src_url).into(imageView, new FlipperImageCallback(this, i, imageView));
        }
        initViews();
    }

    /**
     * The base handler sees each key first. Only key-up of left and right are taken here, and they
     * are consumed even at the first or last slide, where nothing moves. After a move only
     * setBottomTip is refreshed.
     */
    @Override
    public boolean handleKeyEvent(KeyEvent keyEvent) {
        if (super.handleKeyEvent(keyEvent)) {
            return true;
        }
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (checkPosition(focusIndex - 1)) {
                    lastFocusIndex = focusIndex;
                    focusIndex--;
                    flipper.showPrevious();
                    setBottomTip();
                }
                return true;
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (checkPosition(focusIndex + 1)) {
                    lastFocusIndex = focusIndex;
                    focusIndex++;
                    flipper.showNext();
                    setBottomTip();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The base release runs first, then the ad data is released, then the flipper reference is
     * dropped.
     */
    @Override
    public void release() {
        super.release();
        releaseData();
        if (flipper != null) {
            flipper = null;
        }
    }
}
