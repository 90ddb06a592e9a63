/*
 * Handles the result of loading one image URL for the music player. On success it shows the image
 * view, hides the placeholder while keeping its layout space, and sets the URL on the image view.
 * On failure it hands off to the controller.
 */
package com.hpplay.sdk.sink.business.controller;

import android.view.View;

import com.hpplay.sdk.sink.business.widget.UrlImageView;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoadListener;

class ImageLoadCallback implements ImageLoadListener {
    final MusicPlayController controller;
    final UrlImageView imageView;
    final UrlImageView placeholderView;
    final String url;

    ImageLoadCallback(MusicPlayController controller, UrlImageView imageView, UrlImageView placeholderView, String url) {
        this.controller = controller;
        this.imageView = imageView;
        this.placeholderView = placeholderView;
        this.url = url;
    }

    @Override
    public void onSuccess() {
        // The image view is made visible before the URL is set, so the loaded bitmap replaces the
        // placeholder in one step.
        imageView.setVisibility(View.VISIBLE);
        placeholderView.setVisibility(View.INVISIBLE);
        imageView.setImageUrl(url);
    }

    @Override
    public void onError() {
        // No views are changed here, so the placeholder stays as it was unless the controller
        // changes it.
        controller.onImageLoadFailed();
    }
}
