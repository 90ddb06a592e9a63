/*
 * Handles the result of loading a cover image. On success it shows the cover view, hides the
 * default view and sets the cover URL. On error it calls the music controller's loadDefaultAlbum.
 */
package com.hpplay.sdk.sink.business.controller;

import android.view.View;

import com.hpplay.sdk.sink.business.widget.UrlImageView;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoadListener;

class ImageLoadCallback implements ImageLoadListener {
    final MusicPlayController controller;
    final UrlImageView coverView;
    final UrlImageView defaultView;
    final String url;

    ImageLoadCallback(MusicPlayController controller, UrlImageView coverView, UrlImageView defaultView, String url) {
        this.controller = controller;
        this.coverView = coverView;
        this.defaultView = defaultView;
        this.url = url;
    }

    @Override
    public void onSuccess() {
        coverView.setVisibility(View.VISIBLE);
        defaultView.setVisibility(View.INVISIBLE);
        coverView.setUrl(url);
    }

    @Override
    public void onError() {
        controller.loadDefaultAlbum();
    }
}
