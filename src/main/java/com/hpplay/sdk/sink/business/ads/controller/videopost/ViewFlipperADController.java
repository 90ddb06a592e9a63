/*
 * Shows a row of post-video ad images in a ViewFlipper and lets the remote's left and right keys
 * step between them. showAD hands off to the base class first, then initBannerView creates the
 * flipper and drawBanner fills it with one ImageView per ad, starting every image load at once.
 * The focus indices shared with the base class track which child is shown, and release drops the
 * flipper after the base and data cleanup.
 */
package com.hpplay.sdk.sink.business.ads.controller.videopost;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.hpplay.sdk.sink.bean.PostADBean;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.imageproxy.Callback;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

import java.util.List;

public class ViewFlipperADController extends BasePostADController {
    public ViewFlipper mViewFlipper;
    private final String TAG = "VideoPostAD_ViewFlipperADController";

    public ViewFlipperADController(Context context, List<PostADBean.ADBean> dataList, FrameLayout bgFrame, OutParameters outParameters) {
        super(context, dataList, bgFrame, outParameters);
    }

    @SuppressWarnings("AlibabaAvoidManuallyCreateThread")
    @Override
    public void showAD(String content, int animationID) {
        super.showAD(content, animationID);
        initBannerView();
    }

    /**
     * A new flipper is created and added with pagerLayoutParams before drawing, so drawBanner has
     * a non-null mViewFlipper to add children to.
     */
    protected void initBannerView() {
        mViewFlipper = new ViewFlipper(mContext);
        addView(mViewFlipper,pagerLayoutParams);
        drawBanner();
    }

    @Override
    public void drawBanner() {
        if (mDataList == null || mDataList.size() == 0) {
            SinkLog.w(TAG, "drawViewpager,value is invalid");
            return;
        }

        // Children are added in list order, so each child's index in the flipper matches its ad
        // index and showNext/showPrevious stay in step with mFocusIndex.
        for (int i = 0; i < mDataList.size(); i++) {
            // Copied into a final local so the asynchronous load callbacks know which ad they
            // belong to.
            final int position = i;
            ImageView view = new ImageView(mContext);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mViewFlipper.addView(view);
            ImageProxy.with(mContext).
                    load(mDataList.get(i).src_url).
                    into(view, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Callbacks can arrive after release; this check stops them from
                            // reporting or retrying then.
                            if (isRelease) {
                                return;
                            }
                            // Only a successful load of the first ad is reported.
                            if (position == 0) {
                                SinkLog.i(TAG, "first ad load ok");
                                dataReport(position, "310", true);
                            }
                        }

                        @Override
                        public void onError() {
                            if (isRelease) {
                                return;
                            }
                            SinkLog.i(TAG, "first load ad error, position " + position);
                            loadImageAgain(mDataList.get(position).src_url, view, position);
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
        // Only key-up events move the page; when checkPosition rejects the target index nothing
        // moves, but the left or right key is still consumed.
        if(event.getAction() == KeyEvent.ACTION_UP){
            if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT){
                if(checkPosition(mFocusIndex-1)){
                    // The old index is saved and the new one set before flipping, so setBottomTip
                    // sees both; pressing left at index 2 leaves mLastFocusIndex 2 and mFocusIndex
                    // 1.
                    mLastFocusIndex = mFocusIndex;
                    mFocusIndex = mFocusIndex-1;
                    mViewFlipper.showPrevious();
                    setBottomTip();
                }
                return true;
            }else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT){
                if(checkPosition(mFocusIndex+1)){
                    mLastFocusIndex = mFocusIndex;
                    mFocusIndex = mFocusIndex+1;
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
        releaseData();
        if(mViewFlipper != null){
            mViewFlipper = null;
        }
    }
}
