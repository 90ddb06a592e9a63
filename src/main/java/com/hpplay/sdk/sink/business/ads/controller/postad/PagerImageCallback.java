/*
 * Image listener for one ViewPager page, which reaches the controller through the adapter and does
 * nothing after release. Success on page 0 sends report 310 as success. A failure loads the same
 * page's URL into the same view again.
 */
package com.hpplay.sdk.sink.business.ads.controller.postad;

import android.widget.ImageView;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoadListener;

class PagerImageCallback implements ImageLoadListener {
    final ImagePagerAdapter owner;
    final int position;
    final ImageView imageView;

    PagerImageCallback(ImagePagerAdapter owner, int position, ImageView imageView) {
        this.owner = owner;
        this.position = position;
        this.imageView = imageView;
    }

    @Override
    public void onSuccess() {
        if (!this.owner.owner.isReleased) {
            if (this.position == 0) {
                SinkLog.i("VideoPostAD_ViewFlipperADController", "first ad load ok");
                this.owner.owner.dataReport(this.position, "310", true);
            }

        }
    }

    @Override
    public void onError() {
        if (!this.owner.owner.isReleased) {
            SinkLog.i("VideoPostAD_ViewFlipperADController", "first load ad error, position " + this.position);

            try {
                // The size check and the catch keep a retry from failing when the ad list has
                // become null or shorter since the load began.
                if (this.owner.owner.adList != null && this.owner.owner.adList.size() > this.position) {
                    this.owner.owner.loadImage(this.owner.owner.adList.get(this.position).src_url, this.imageView, this.position);
                }
            } catch (Exception ex) {
                SinkLog.w("VideoPostAD_ViewFlipperADController", ex);
            }
        }

    }
}
