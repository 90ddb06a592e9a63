/*
 * Shows post-video ad images as a ViewFlipper carousel that the remote's left and right keys step
 * through. After the base showAD runs, initBannerView builds the flipper, attaches it with
 * pagerLayoutParams and fills it with one ImageView per ad entry. Each image loads asynchronously,
 * and load failures are reported with the ad's index through collectPostADSeed. Key handling asks
 * the base class first, then moves mFocusIndex and the flipper's displayed child together, only
 * when checkPosition accepts the neighbouring index.
 */
package com.hpplay.sdk.sink.business.ads.controller.videopost;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.hpplay.sdk.sink.bean.PostADBean;
import com.hpplay.sdk.sink.bean.PostADSeedBean;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

import java.util.List;

public class ViewFlipperADController extends BasePostADController {
    /**
     * Null until initBannerView runs and set back to null by release.
     */
    public ViewFlipper mViewFlipper;
    private final String TAG = "VideoPostAD_ViewFlipperADController";

    public ViewFlipperADController(Context context, List<PostADBean.ADBean> dataList, FrameLayout viewContainer, OutParameters outParameters) {
        super(context, dataList, viewContainer, outParameters);
    }

    @Override
    public void showAD(String mirrorType, int autoPlayTime) {
        super.showAD(mirrorType, autoPlayTime);
        initBannerView();
    }

    @Override
    protected void initBannerView() {
        mViewFlipper = new ViewFlipper(mContext);
        addView(mViewFlipper, pagerLayoutParams);
        drawBanner();
    }

    @Override
    public void drawBanner() {
        // A null or empty list logs and returns before initData is called, so the flipper has no
        // children.
        if (mDataList == null || mDataList.size() == 0) {
            SinkLog.w(TAG, "drawViewpager,value is invalid");
            return;
        }
        for (int i = 0; i < mDataList.size(); i++) {
            // The final copy of i lets the asynchronous failure callback report the right ad, e.g.
            // a failed load of the third image reports index 2.
            final int index = i;
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Children are added in mDataList order, which keeps mFocusIndex aligned with the
            // child that showNext and showPrevious display.
            mViewFlipper.addView(imageView);

            ImageProxy.with(mContext).load(mDataList.get(i).src_url).into(imageView, new ImageProxy.ImageLoadListener() {
                @Override
                public void onImageStart(String url) {
                }

                @Override
                public void onImageSuccess(String url, final Bitmap bitmap) {
                }

                @Override
                public void onImageFailure(String url, final Throwable t) {
                    PostADSeedBean bean = new PostADSeedBean(PostADSeedBean.STATUS_EXPOSURE_PIC_FAIL);
                    // If t is null, getMessage throws NullPointerException; the catch leaves
                    // description unset and the failure is still reported.
                    try {
                        bean.description = t.getMessage();
                    } catch (Exception e1) {
                    }
                    bean.index = index;
                    collectPostADSeed(bean);
                }
            });
        }
        initData();
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        if (super.handleKeyEvent(event)) {
            return true;
        }
        // Only ACTION_UP is acted on, and both arrow keys return true even at either end of the
        // list, so the press is consumed when nothing moves.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (checkPosition(mFocusIndex - 1)) {
                    // The old index is saved before the step: moving left from 2 leaves
                    // mLastFocusIndex at 2 and mFocusIndex at 1, and setBottomTip runs after both
                    // are updated.
                    mLastFocusIndex = mFocusIndex;
                    mFocusIndex--;
                    mViewFlipper.showPrevious();
                    setBottomTip();
                }
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (checkPosition(mFocusIndex + 1)) {
                    mLastFocusIndex = mFocusIndex;
                    mFocusIndex++;
                    mViewFlipper.showNext();
                    setBottomTip();
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void release() {
        super.release();
        // The flipper reference is dropped after the base and data release, but it is not removed
        // from its parent here.
        releaseData();
        if (mViewFlipper != null) {
            mViewFlipper = null;
        }
    }
}
