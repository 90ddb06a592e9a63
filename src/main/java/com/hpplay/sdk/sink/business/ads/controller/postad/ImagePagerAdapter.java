/*
 * Feeds ViewPagerADController's prebuilt image views to its ViewPager, one page per ad. It starts
 * a page's image load each time the pager instantiates that page.
 */
package com.hpplay.sdk.sink.business.ads.controller.postad;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader2;

class ImagePagerAdapter extends PagerAdapter {
    final ViewPagerADController owner;

    ImagePagerAdapter(ViewPagerADController owner) {
        this.owner = owner;
    }

    /**
     * Zero pages when adList is null.
     */
    public int getCount() {
        return this.owner.adList != null ? this.owner.adList.size() : 0;
    }

    /**
     * Identity comparison works because instantiateItem returns the page view itself as its key.
     */
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * imageViews must already hold a view for every position, which releaseSubView builds before
     * setting this adapter. For an invalid position nothing is added and null is returned.
     */
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = null;
        if (this.owner.imageViews != null && this.owner.adList != null && this.owner.checkPosition(position)) {
            view = this.owner.imageViews.get(position);
            container.addView(view);
            ImageLoader2.with(this.owner.context).load(this.owner.adList.get(position).src_url).into(view, new PagerImageCallback(this, position, view));
        } else {
            SinkLog.w("VideoPostAD_ViewFlipperADController", "instantiateItem,value is invalid");
        }

        return view;
    }

    /**
     * The view stays in imageViews, so a page scrolled back into range is added again and its
     * image reloaded.
     */
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
