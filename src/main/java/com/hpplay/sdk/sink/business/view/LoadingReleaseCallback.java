/*
 * Handler callback that, on MSG_RELEASE_IMAGE, hides the wrapper's loading image, removes it from
 * the container and clears the field. Other message codes are ignored.
 */
package com.hpplay.sdk.sink.business.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class LoadingReleaseCallback implements Handler.Callback {
    final LoadingWrapper wrapper;

    LoadingReleaseCallback(LoadingWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case LoadingWrapper.MSG_RELEASE_IMAGE:
                SinkLog.i("LoadingWrapper", "releaseLoadingImg " + wrapper.loadingImage);
                // The null checks make a second or stale message a no-op once the image is gone.
                if (wrapper.loadingImage != null && wrapper.container != null) {
                    wrapper.loadingImage.setVisibility(View.GONE);
                    wrapper.container.removeView(wrapper.loadingImage);
                    wrapper.loadingImage = null;
                }
                break;
        }
        // Returning true marks every message handled, so the Handler's own handleMessage is not
        // called.
        return true;
    }
}
