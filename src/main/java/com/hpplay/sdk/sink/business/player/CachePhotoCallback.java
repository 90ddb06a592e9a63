/*
 * Reports the result of loading a cached photo into a PhotoImageView. On success it notifies the
 * view's load listener, if any, and marks the current image as shown; on error it only notifies
 * the listener, with no retry.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoadCallback;

class CachePhotoCallback implements ImageLoadCallback {
    final PhotoImageView photoView;

    CachePhotoCallback(PhotoImageView view) {
        photoView = view;
    }

    @Override
    public void onSuccess() {
        SinkLog.i("PhotoImageView", "showCachePhoto onSuccess");
        if (photoView.loadListener != null) {
            photoView.loadListener.onLoadSuccess();
        }
        photoView.onImageShown(photoView.currentImageView);
    }

    @Override
    public void onError() {
        SinkLog.i("PhotoImageView", "showCachePhoto onError");
        if (photoView.loadListener != null) {
            photoView.loadListener.onLoadFailed();
        }
    }
}
