/*
 * Provides the non-Glide side of ImageCreator, which ImageProxy returns when isGlide is false.
 * Every chain method returns this with nothing stored, and every terminal method has an empty
 * body. A request built on it therefore keeps only the context: no image is loaded, no callback
 * fires and no cache changes.
 */
package com.hpplay.sdk.sink.util.imageproxy.picasso;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.hpplay.sdk.sink.util.imageproxy.Callback;
import com.hpplay.sdk.sink.util.imageproxy.ImageCreator;

import java.io.File;

public class PicassoCreator implements ImageCreator {


    private final String TAG = "PicassoCreator";

    private Context mContext;

    public PicassoCreator(Context context) {
        mContext = context;
    }

    @Override
    public ImageCreator load(String path) {
        return this;
    }

    @Override
    public ImageCreator load(File file) {
        return this;
    }

    @Override
    public ImageCreator fit() {
        return this;
    }

    @Override
    public ImageCreator centerInside() {
        return this;
    }

    @Override
    public ImageCreator isSkipMemoryCache(boolean isSkip) {
        return this;
    }

    @Override
    public ImageCreator isSkipDiskCache(boolean isSkip) {
        return this;
    }

    @Override
    public ImageCreator noFade() {
        return this;
    }

    @Override
    public void get(final View view) {

    }

    @Override
    public ImageCreator placeHolder(Drawable drawable) {
        return this;
    }

    public void into(ImageView view) {

    }

    @Override
    public void downloadOnly() {

    }

    @Override
    public void cancelRequest(ImageView imageView) {

    }

    /**
     * The callback is never called, so code waiting for onSuccess or onError gets neither.
     */
    @Override
    public void into(ImageView view, final Callback callback) {

    }

    @Override
    public void clearCache() {

    }
}
