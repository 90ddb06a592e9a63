/*
 * Runnable that removes the owner's loading image from its container and clears the owner's
 * reference, so later runs do nothing.
 */
package com.hpplay.sdk.sink.business.view;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class LoadingImageReleaser implements Runnable {
    final LoadingWrapper owner;

    LoadingImageReleaser(LoadingWrapper w) {
        owner = w;
    }

    @Override
    public void run() {
        SinkLog.i("LoadingWrapper", "releaseLoadingImg " + String.valueOf(owner.loadingImage));

        if (owner.loadingImage != null && owner.container != null) {
            // 8 is View.GONE, which hides the image before it is detached.
            owner.loadingImage.setVisibility(8);
            owner.container.removeView(owner.loadingImage);
            owner.loadingImage = null;
        }
    }
}
