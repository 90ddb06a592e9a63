/*
 * Shows post-video ad images in a ViewPager with a page margin and a vertical shrink on pages
 * moving away from the centre. drawBanner creates one ImageView per ad entry up front. The adapter
 * adds the matching view when the pager instantiates a page and only then starts its image load,
 * reporting failures with the page index. Left and right keys only request a page change. The
 * page-change listener is the one place that updates mFocusIndex, mLastFocusIndex and the tips, so
 * swipes and key presses follow the same path.
 */
package com.hpplay.sdk.sink.business.ads.controller.videopost;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.hpplay.sdk.sink.bean.PostADBean;
import com.hpplay.sdk.sink.bean.PostADSeedBean;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerADController extends BasePostADController {
    private ViewPager mViewPager;
    private VideoPostViewPagerAdapter mPagerAdapter;
    /**
     * Prebuilt page views indexed like mDataList; the adapter hands these out instead of creating
     * a view for each page.
     */
    private List<ImageView> mViewpagerViews;
    private final String TAG = "VideoPostAD_ViewFlipperADController";

    public ViewPagerADController(Context context, List<PostADBean.ADBean> dataList, FrameLayout viewContainer, OutParameters outParameters) {
        super(context, dataList, viewContainer, outParameters);
    }

    @Override
    public void showAD(String mirrorType, int autoPlayTime) {
        super.showAD(mirrorType, autoPlayTime);
        initBannerView();
    }

    @Override
    protected void initBannerView() {
        mViewPager = new ViewPager(mContext);
        addView(mViewPager, pagerLayoutParams);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                SinkLog.i(TAG, "onPageSelected,position " + i);
                // The focus index and tips are updated first and mLastFocusIndex is set to the new
                // page last, so while setBottomTip runs it still holds the page being left.
                mFocusIndex = i;
                setAdTextTip(mFocusIndex);
                setPressOkTextTip(mFocusIndex);
                setBottomTip();
                mLastFocusIndex = mFocusIndex;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Pages within three positions of the current one stay instantiated, so with up to seven
        // ads none is destroyed once created.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setPageMargin(Utils.getRelativeWidth(55));
        // Passing true makes the pager draw pages in reverse order while applying the scale
        // transformer below.
        mViewPager.setPageTransformer(true, new ScalePageTransformer());
        drawBanner();
    }

    @Override
    public void drawBanner() {
        if (mDataList == null || mDataList.size() == 0) {
            SinkLog.w(TAG, "drawViewpager,value is invalid");
            return;
        }
        // The views must exist before setAdapter, because the pager calls instantiateItem through
        // the adapter and that reads this list.
        mViewpagerViews = new ArrayList<>();
        for (int i = 0; i < mDataList.size(); i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mViewpagerViews.add(imageView);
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
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (checkPosition(mFocusIndex - 1)) {
                    // Only asks the pager to scroll smoothly; mFocusIndex changes later in
                    // onPageSelected, not here.
                    mViewPager.setCurrentItem(mFocusIndex - 1, true);
                }
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (checkPosition(mFocusIndex + 1)) {
                    mViewPager.setCurrentItem(mFocusIndex + 1, true);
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
            // The adapter is detached before the prebuilt view list is cleared, then the data is
            // released.
            mViewPager.addOnPageChangeListener(null);
            mViewPager.setAdapter(null);
        }
        if (mViewpagerViews != null) {
            mViewpagerViews.clear();
        }
        releaseData();
    }

    class VideoPostViewPagerAdapter extends PagerAdapter {
        private VideoPostViewPagerAdapter() {
        }

        @Override
        public int getCount() {
            // One page per ad entry, and zero pages when the list is null.
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the ImageView itself, which is why this compares identity
            // and destroyItem casts the object to View.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Guards against pages requested before drawBanner has built the views, after release
            // cleared them, or outside the range checkPosition accepts.
            if (mViewpagerViews == null || mDataList == null || !checkPosition(position)) {
                SinkLog.w(TAG, "instantiateItem,value is invalid");
                return null;
            }
            final ImageView imageView = mViewpagerViews.get(position);
            // A page instantiated again after destroyItem removed it is re-added here, and its
            // image load starts again.
            container.addView(imageView);
            ImageProxy.with(mContext).load(mDataList.get(position).src_url).into(imageView, new ImageProxy.ImageLoadListener() {
                @Override
                public void onImageStart(String url) {
                }

                @Override
                public void onImageSuccess(String url, final Bitmap bitmap) {
                }

                @Override
                public void onImageFailure(String url, final Throwable t) {
                    PostADSeedBean bean = new PostADSeedBean(PostADSeedBean.STATUS_EXPOSURE_PIC_FAIL);
                    try {
                        bean.description = t.getMessage();
                    } catch (Exception e1) {
                    }
                    // position is final so this callback reports the page that failed, matching
                    // the index used in the flipper variant.
                    bean.index = position;
                    collectPostADSeed(bean);
                }
            });
            return imageView;
        }

    }

    private class ScalePageTransformer implements ViewPager.PageTransformer {

        private static final float MIN_SCALE = 0.9f;

        @Override
        public void transformPage(View page, float position) {
            // scaleFactor is 1 - |position| floored at 0.9: the centred page (0) gets 1.0, a page
            // offset by 0.05 gets 0.95, and from 0.1 outward every page stays at 0.9. Only the
            // vertical scale changes.
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));

            if (position < -1) { // 小于-1,所有页面进行缩小
                page.setScaleY(MIN_SCALE);
            } else if (position <= 0) { // 左翻动画
                page.setScaleY(scaleFactor);
            } else if (position <= 1) { // 右翻动画
                page.setScaleY(scaleFactor);
            } else { // 大于1,所有页面进行缩小
                page.setScaleY(MIN_SCALE);
            }
        }
    }
}
