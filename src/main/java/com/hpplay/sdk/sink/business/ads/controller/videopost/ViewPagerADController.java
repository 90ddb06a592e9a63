/*
 * Shows post-video ad images in a ViewPager, with neighbouring pages scaled down, and lets left
 * and right keys move between them. showAD defers to the base class, then initBannerView
 * configures the pager and drawBanner pre-creates one ImageView per ad and sets the adapter. The
 * adapter adds views and starts image loads only as pages are instantiated. Key presses only
 * request a page change; the page-change listener updates the focus indices and tip texts shared
 * with the base class. release detaches the adapter and clears the cached views before the base
 * data is released.
 */
package com.hpplay.sdk.sink.business.ads.controller.videopost;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.hpplay.sdk.sink.bean.PostADBean;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.Callback;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class ViewPagerADController extends BasePostADController {
    private final String TAG = "VideoPostAD_ViewFlipperADController";
    private ViewPager mViewPager;
    private List<ImageView> mViewpagerViews;
    private VideoPostViewPagerAdapter mPagerAdapter;

    public ViewPagerADController(Context context, List<PostADBean.ADBean> dataList, FrameLayout bgFrame, OutParameters outParameters) {
        super(context, dataList, bgFrame, outParameters);
    }

    @SuppressWarnings("AlibabaAvoidManuallyCreateThread")
    @Override
    public void showAD(String content, int animationID) {
        super.showAD(content, animationID);
        initBannerView();
    }

    protected void initBannerView() {
        mViewPager = new ViewPager(mContext);
        addView(mViewPager,pagerLayoutParams);
        // All focus bookkeeping lives in this listener rather than in handleKeyEvent, so swipes
        // and key presses update the same state.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                SinkLog.i(TAG, "onPageSelected,position " + position);
                // mFocusIndex is set before the tip methods run and mLastFocusIndex only after
                // them, so while the tips are updated mLastFocusIndex still holds the page being
                // left.
                mFocusIndex = position;
                setAdTextTip(position);
                setPressOkTextTip(position);
                setBottomTip();
                mLastFocusIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // With a limit of 3, pages up to three positions from the current one stay instantiated
        // instead of being destroyed.
        mViewPager.setOffscreenPageLimit(3);//设置缓存的页面数量
        // Gap between pages, derived by Utils.getRelativeWidth from a base width of 55.
        mViewPager.setPageMargin(Utils.getRelativeWidth(55));
        mViewPager.setPageTransformer(true, new ScalePageTransformer());

        drawBanner();
    }

    @Override
    public void drawBanner() {
        if (mDataList == null || mDataList.size() == 0) {
            SinkLog.w(TAG, "drawViewpager,value is invalid");
            return;
        }
        // One view per ad, indexed like mDataList, so the adapter hands back the same view for a
        // position each time it is instantiated.
        mViewpagerViews = new ArrayList<>();
        for (int i = 0; i < mDataList.size(); i++) {
            ImageView view = new ImageView(mContext);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mViewpagerViews.add(view);
        }
        mPagerAdapter = new VideoPostViewPagerAdapter();
        mViewPager.setAdapter(mPagerAdapter);
        initData();
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        SinkLog.i(TAG, "handleKeyEvent");
        if (super.handleKeyEvent(event)) {
            return true;
        }
        if(event.getAction() == KeyEvent.ACTION_UP){
            if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT){
                // Only the target page is requested here; mFocusIndex changes later in
                // onPageSelected. When checkPosition rejects the target, the key is still
                // consumed.
                if(checkPosition(mFocusIndex-1)){
                    mViewPager.setCurrentItem(mFocusIndex-1,true);
                }
                return true;
            }else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT){
                if(checkPosition(mFocusIndex+1)){
                    mViewPager.setCurrentItem(mFocusIndex+1,true);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void release() {
        SinkLog.i(TAG, "release");
        super.release();
        if (mViewPager != null) {
            mViewPager.addOnPageChangeListener(null);
            mViewPager.setAdapter(null);
        }
        if (mViewpagerViews != null) {
            mViewpagerViews.clear();
        }
        releaseData();
    }

    class VideoPostViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The page count follows mDataList and is zero when the list is null.
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Returns null for a rejected position or once the view or data list is gone, so
            // isViewFromObject matches no view for it.
            if (mViewpagerViews == null || mDataList == null || !checkPosition(position)) {
                SinkLog.w(TAG, "instantiateItem,value is invalid");
                return null;
            }
            ImageView view = mViewpagerViews.get(position);
            // Each instantiation restarts the image load, so a page that leaves the offscreen
            // window and comes back is loaded again.
            container.addView(view);

            ImageProxy.with(mContext).
                    load(mDataList.get(position).src_url).
                    into(view, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (isRelease) {
                                return;
                            }
                            if(position == 0){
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
                            try{
                                // The callback runs some time after the load was started, so the
                                // list and index are checked again, and any exception from the
                                // retry is logged instead of thrown.
                                if (mDataList != null && mDataList.size()> position) {
                                    loadImageAgain(mDataList.get(position).src_url, view, position);
                                }
                            }catch (Exception e){
                                SinkLog.w(TAG,e);
                            }
                        }
                    });
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view from the pager but keeps it in mViewpagerViews for reuse.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity match works because instantiateItem returns the page view itself as the
            // key object.
            return view == object;
        }
    }

    private class ScalePageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.9f;

        @Override
        public void transformPage(View page, float position) {
            // position is the page's offset from the centred page: 0 is centred and ±1 is one page
            // away. For example, 0.05 gives a scale of 0.95, while 0.5 gives 1-0.5=0.5, which is
            // raised to MIN_SCALE 0.9.
            final float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
            // Pages more than one page away are held at the minimum scale; only the height is
            // scaled, never the width.
            if (position < -1) {
                page.setScaleY(MIN_SCALE);
            } else if (position <= 0) {
                page.setScaleY(scale);
            } else if (position <= 1) {
                page.setScaleY(scale);
            } else {
                page.setScaleY(MIN_SCALE);
            }
        }
    }
}
