/*
 * Reports a PhotoImageView network image load to its optional loadListener, with at most one
 * retry. When built with needRetry true, an error calls loadNetPhoto again for the same url with
 * needRetry false, so only a second failure reaches onLoadFailed. Success on either attempt also
 * starts size-change handling through listenSizeChanged.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class NetLoadCallback implements com.hpplay.sdk.sink.util.imageproxy.ImageLoadListener {
    private final PhotoImageView view;
    private final boolean needRetry;
    private final String url;

    NetLoadCallback(PhotoImageView view, boolean needRetry, String url) {
        this.view = view;
        this.needRetry = needRetry;
        this.url = url;
    }

    @Override
    public void onSuccess() {
        SinkLog.i("PhotoImageView", "showNetPhoto onSuccess");
        if (view.loadListener != null) {
            view.loadListener.onLoadSuccess();
        }
        view.listenSizeChanged(view.imageView);
    }

    @Override
    public void onError() {
        if (needRetry) {
            SinkLog.i("PhotoImageView", "showNetPhoto onError need retry");
            view.loadNetPhoto(url, false);
        } else {
            SinkLog.i("PhotoImageView", "showNetPhoto onError");
            if (view.loadListener != null) {
                view.loadListener.onLoadFailed();
            }
        }
    }
    
}
