/*
 * Receives the outcome of the controller's image retry for one item and view. After release it
 * does nothing; otherwise success sends data event 310 with true, and failure loads a bundled
 * failure image into the same view and sends 310 with false, both only for position 0.
 */
package com.hpplay.sdk.sink.business.ads.controller.postad;

import android.widget.ImageView;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoadListener;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader;

// VideoPostADController.java内使用的回掉类
class PostADImageCallback implements ImageLoadListener {
    final VideoPostADController controller;
    final int position;
    final ImageView view;

    PostADImageCallback(VideoPostADController controller, int position, ImageView view) {
        this.controller = controller;
        this.position = position;
        this.view = view;
    }

    @Override
    public void onSuccess() {
        // A result that arrives after release changes nothing.
        if (controller.released) {
            return;
        }
        if (position == 0) {
            SinkLog.i("VideoPostAD_BasePostADController", "loadImageAgain,second load ad ok");
            controller.dataReport(position, 310, true);
        }
    }

    @Override
    public void onError() {
        if (controller.released) {
            return;
        }
        SinkLog.i("VideoPostAD_BasePostADController", "loadImageAgain,second load ad error, position " + position);
        ImageLoader.with(controller.context).load(Resource.getImagePath("video_post_load_fail")).skipCache().into(view);
        if (position == 0) {
            controller.dataReport(position, 310, false);
        }
    }
}
