/*
 * Reports the result of loading a network photo into a PhotoImageView. Success notifies the load
 * listener, if any, and marks the current image as shown. On error with retryOnError set, it calls
 * showNetPhoto again with the same url and retry off; otherwise the failure goes to the listener's
 * onLoadFailed.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoadCallback;

class NetPhotoCallback implements ImageLoadCallback {
    final PhotoImageView photoView;
    final boolean retryOnError;
    final String url;

    NetPhotoCallback(PhotoImageView view, boolean retry, String imageUrl) {
        photoView = view;
        retryOnError = retry;
        url = imageUrl;
    }

    @Override
    public void onSuccess() {
        SinkLog.i("PhotoImageView", "showNetPhoto onSuccess");
        if (photoView.loadListener != null) {
            photoView.loadListener.onLoadSuccess();
        }
        photoView.onImageShown(photoView.currentImageView);
    }

    @Override
    public void onError() {
        if (retryOnError) {
            SinkLog.i("PhotoImageView", "showNetPhoto onError need retry");
            photoView.showNetPhoto(url, false);
        } else {
            SinkLog.i("PhotoImageView", "showNetPhoto onError");
            if (photoView.loadListener != null) {
                photoView.loadListener.onLoadFailed();
            }
        }
    }
}
