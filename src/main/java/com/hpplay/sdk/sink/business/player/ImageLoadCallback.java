/*
 * Reports a PhotoImageView cache image load to its optional loadListener; on success it also
 * starts size-change handling through listenSizeChanged on the image view, while on error only the
 * failure is reported.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class ImageLoadCallback implements com.hpplay.sdk.sink.util.imageproxy.ImageLoadListener {
    private final PhotoImageView view;

    ImageLoadCallback(PhotoImageView view) {
        this.view = view;
    }

    @Override
    public void onSuccess() {
        SinkLog.i("PhotoImageView", "showCachePhoto onSuccess");
        if (view.loadListener != null) {
            view.loadListener.onLoadSuccess();
        }
        view.listenSizeChanged(view.imageView);
    }

    @Override
    public void onError() {
        SinkLog.i("PhotoImageView", "showCachePhoto onError");
        if (view.loadListener != null) {
            view.loadListener.onLoadFailed();
        }
    }
    
}
