/*
 * Chooses an image backend once per process and hands out creators for it. A static block checks
 * whether the Glide library class can be loaded. with(Context) then builds a GlideCreator or a
 * PicassoCreator on the application context, stores it in a shared static field and returns that
 * creator, not an ImageProxy. The instance methods forward each call to the shared creator, so
 * they only work after with() has run, and each new with() call replaces the creator that all
 * ImageProxy instances use.
 */
package com.hpplay.sdk.sink.util.imageproxy;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.imageproxy.glide.GlideCreator;
import com.hpplay.sdk.sink.util.imageproxy.picasso.PicassoCreator;

import java.io.File;

public class ImageProxy implements ImageCreator {

    private static final String TAG = "ImageProxy";

    /**
     * Shared by every ImageProxy instance and null until with() first runs, so the forwarding
     * methods throw NullPointerException before then.
     */
    private static ImageCreator mImageCreator;

    private static boolean isGlide = false;

    static {
        try {
            // A missing class makes Class.forName throw, and the catch below turns that into
            // isGlide=false; a found class sets it true.
            if (Class.forName("com.bumptech.glide.Glide") != null) {
                isGlide = true;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "static find class error " + e);
            isGlide = false;
        }
        SinkLog.i(TAG, "static check img framework, isGlide=" + isGlide);
    }

    public static ImageCreator with(Context context) {
        if (isGlide) {
            // Passing the application context keeps the creator from holding a shorter-lived
            // context such as an activity.
            mImageCreator = new GlideCreator(context.getApplicationContext());
        } else {
            mImageCreator = new PicassoCreator(context.getApplicationContext());
        }
        return mImageCreator;
    }

    @Override
    public ImageCreator load(String path) {
        return mImageCreator.load(path);
    }

    @Override
    public ImageCreator load(File file) {
        return mImageCreator.load(file);
    }

    @Override
    public ImageCreator fit() {
        return mImageCreator.fit();
    }

    @Override
    public ImageCreator centerInside() {
        return mImageCreator.centerInside();
    }

    @Override
    public ImageCreator isSkipMemoryCache(boolean isSkip) {
        return mImageCreator.isSkipMemoryCache(isSkip);
    }

    @Override
    public ImageCreator isSkipDiskCache(boolean isSkip) {
        return mImageCreator.isSkipDiskCache(isSkip);
    }

    @Override
    public ImageCreator noFade() {
        return mImageCreator.noFade();
    }

    @Override
    public void get(View view) {
        mImageCreator.get(view);
    }

    @Override
    public ImageCreator placeHolder(Drawable drawable) {
        return mImageCreator.placeHolder(drawable);
    }

    @Override
    public void into(ImageView view) {
        mImageCreator.into(view);
    }

    @Override
    public void downloadOnly() {
        mImageCreator.downloadOnly();
    }

    @Override
    public void cancelRequest(ImageView imageView) {
        mImageCreator.cancelRequest(imageView);
    }

    @Override
    public void into(ImageView view, Callback callback) {
        mImageCreator.into(view, callback);
    }

    @Override
    public void clearCache() {
        mImageCreator.clearCache();
    }

    public static boolean isGlide() {
        return isGlide;
    }

    /**
     * Overrides the detected choice, and only affects creators built by later with() calls.
     */
    public static void setIsGlide(boolean isGlide) {
        ImageProxy.isGlide = isGlide;
    }
}
