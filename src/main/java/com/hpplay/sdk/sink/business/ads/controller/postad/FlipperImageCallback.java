/*
 * Image listener for one ViewFlipperADController slide, which does nothing once the controller is
 * released. Success on slide 0 sends report 310 as success, and the other slides report nothing. A
 * failure asks the owner to load the same slide's URL into the same view again.
 */
package com.hpplay.sdk.sink.business.ads.controller.postad;

import android.widget.ImageView;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoadListener;

class FlipperImageCallback implements ImageLoadListener {
    final ViewFlipperADController owner;
    final int position;
    final ImageView imageView;

    FlipperImageCallback(ViewFlipperADController owner, int position, ImageView imageView) {
        this.owner = owner;
        this.position = position;
        this.imageView = imageView;
    }

    @Override
    public void onSuccess() {
        if (!this.owner.isReleased) {
            if (this.position == 0) {
                SinkLog.i("VideoPostAD_ViewFlipperADController", "first ad load ok");
                this.owner.dataReport(this.position, "310", true);
            }

        }
    }

    @Override
    public void onError() {
        if (!this.owner.isReleased) {
            SinkLog.i("VideoPostAD_ViewFlipperADController", "first load ad error, position " + this.position);
            // Each failure triggers another load request, and no attempt limit is kept here.
            this.owner.loadImage(this.owner.adList.get(this.position).src_url, this.imageView, this.position);
        }
    }
}
