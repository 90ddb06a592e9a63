/*
 * Describes a chainable image request. A load call picks the source, and the option methods return
 * the creator so calls can be chained. A terminal call (into, get or downloadOnly) then starts the
 * work, while cancelRequest and clearCache act outside a single request.
 */
package com.hpplay.sdk.sink.util.imageproxy;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

public interface ImageCreator {

    ImageCreator load(String path);

    ImageCreator load(File file);

    ImageCreator fit();

    ImageCreator centerInside();

    ImageCreator isSkipMemoryCache(boolean isSkip);

    ImageCreator isSkipDiskCache(boolean isSkip);

    ImageCreator noFade();

    /**
     * 获取bitmap
     */
    void get(View view);

    ImageCreator placeHolder(Drawable drawable);

    void into(ImageView view);

    void into(ImageView view, Callback callback);

    void downloadOnly();

    void cancelRequest(ImageView view);

    void clearCache();
}
