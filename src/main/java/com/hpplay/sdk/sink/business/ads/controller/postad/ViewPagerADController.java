/*
 * Shows post-video ads in a ViewPager, one page per ad, moved by the left and right remote keys.
 * showAd runs the base setup, then initSubView adds the pager with its listener, margin and
 * transformer. It then calls releaseSubView, which creates the page views, attaches
 * ImagePagerAdapter and calls initViews. Key presses only request a page change;
 * PageChangeListener updates focusIndex and the tips once the page is selected.
 */
package com.hpplay.sdk.sink.business.ads.controller.postad;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hpplay.sdk.sink.bean.PostADBean.ADBean;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerADController extends VideoPostADController {
    private final String logTag = "VideoPostAD_ViewFlipperADController";
    private ViewPager viewPager;
    /**
     * One view per ad, indexed by position and read by ImagePagerAdapter.instantiateItem.
     */
    List<ImageView> imageViews;
    private ImagePagerAdapter adapter;

    public ViewPagerADController(Context context, List<ADBean> adList, FrameLayout frameLayout, OutParameters outParameters) {
        super(context, adList, frameLayout, outParameters);
    }

    @Override
    public void showAd(String imagePath, int showTime) {
        super.showAd(imagePath, showTime);
        initSubView();
    }

    @Override
    protected void initSubView() {
        viewPager = new ViewPager(context);
        addView(viewPager, imageLayoutParams);
        viewPager.addOnPageChangeListener(new PageChangeListener(this));
        // Keeps up to three pages on each side of the current one attached.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageMargin(Utils.getRelativeWidth(55));
        viewPager.setPageTransformer(true, new ScalePageTransformer(this));
        releaseSubView();
    }

    @Override
    public void releaseSubView() {
        if (adList == null || adList.size() == 0) {
            SinkLog.w(logTag, "drawViewpager,value is invalid");
            return;
        }

        // The list must be filled before setAdapter, because the adapter reads it as soon as pages
        // are instantiated.
        imageViews = new ArrayList<>();
        for (int i = 0; i < adList.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(imageView);
        }
        adapter = new ImagePagerAdapter(this);
        viewPager.setAdapter(adapter);
        initViews();
    }

    @Override
    public boolean handleKeyEvent(KeyEvent keyEvent) {
        SinkLog.i(logTag, "handleKeyEvent");
        if (super.handleKeyEvent(keyEvent)) {
            return true;
        }
        // focusIndex is left for onPageSelected to update. At the first or last page the key is
        // still consumed, but no page change is requested.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (checkPosition(focusIndex - 1)) {
                    viewPager.setCurrentItem(focusIndex - 1, true);
                }
                return true;
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (checkPosition(focusIndex + 1)) {
                    viewPager.setCurrentItem(focusIndex + 1, true);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * After the base release, this detaches the pager's adapter, clears the page views and then
     * drops the ad data.
     */
    @Override
    public void release() {
        SinkLog.i(logTag, "release");
        super.release();
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(null);
            viewPager.setAdapter(null);
        }
        if (imageViews != null) {
            imageViews.clear();
        }
        releaseData();
    }
}
