/*
 * Receives the result of loading one ad image for a controller. On success only the first ad
 * reports action 310; on failure the view gets a fallback image, and the first ad also reports a
 * failed 310.
 */
package com.hpplay.sdk.sink.business.ads.controller.postad;

import android.widget.ImageView;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoadListener;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader2;

class ImageLoadCallback implements ImageLoadListener {
    private final VideoPostADController control;
    private final int position;
    private final ImageView imageView;

    ImageLoadCallback(VideoPostADController controller, int position, ImageView imageView) {
        this.control = controller;
        this.position = position;
        this.imageView = imageView;
    }

    @Override
    public void onSuccess() {
        // A load can finish after the controller is released, so this returns before reporting or
        // touching views.
        if (control.isReleased) return;
        // Only position 0 reports here; other positions send 310 when setBottomTip moves focus to
        // them.
        if (position == 0) {
            SinkLog.i("VideoPostAD_BasePostADController", "loadImageAgain,second load ad ok");
            control.dataReport(position, "310", true);
        }
    }

    @Override
    public void onError() {
        if (control.isReleased) return;
        SinkLog.i("VideoPostAD_BasePostADController", "loadImageAgain,second load ad error, position " + position);
        ImageLoader2.with(control.context)
                .load(Resource.getImagePath("video_post_load_fail"))
                .asFallback()
                .into(imageView);
        if (position == 0) {
            control.dataReport(position, "310", false);
        }
    }
}
