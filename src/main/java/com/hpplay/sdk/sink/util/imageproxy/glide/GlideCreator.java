/*
 * Builds Glide requests behind the ImageCreator chain. A load call creates a drawable request for
 * a path or file, sets its memory and disk caching, and remembers the source. The option methods
 * then change that stored request, and into, get or downloadOnly start it. Every option and
 * terminal method reads mDrawableRequest, so load must come first, and each load replaces the
 * request built before it. A static flag decides whether later loads cache results on disk.
 * clearCache clears memory only when called on the main thread and runs the disk wipe off the main
 * thread.
 */
package com.hpplay.sdk.sink.util.imageproxy.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.Callback;
import com.hpplay.sdk.sink.util.imageproxy.ImageCreator;

import java.io.File;

public class GlideCreator implements ImageCreator {

    private final String TAG = "GlideCreator";

    Context mContext;

    /**
     * Defaults to true, so loads cache resources on disk until setDiskCache(false) is called.
     */
    private static boolean isDiskCache = true;

    /**
     * The request being configured; it is null until a load succeeds and keeps its previous value
     * if a load throws.
     */
    private RequestBuilder<Drawable> mDrawableRequest;

    /** What the request loads, kept for the bitmap request of get(View). */
    private Object mModel;

    public GlideCreator(Context context) {
        mContext = context;
    }

    @Override
    public ImageCreator load(String path) {
        try {
            mDrawableRequest = Glide.with(mContext).load(path);
            mModel = path;
            // Path loads may use the memory cache, unlike file loads, which always skip it.
            mDrawableRequest.skipMemoryCache(false);
            // gif在磁盘中只保存原图
            if (!TextUtils.isEmpty(path) && path.endsWith(".gif")) {
                SinkLog.i(TAG, "load,load gif");
                // DATA keeps the bytes as fetched rather than a transformed result; for example
                // "a/b.gif" takes this branch but "a/b.GIF" does not, since endsWith is
                // case-sensitive.
                mDrawableRequest.diskCacheStrategy(DiskCacheStrategy.DATA);
            } else {
                if (isDiskCache) {
                    // RESOURCE stores the decoded, transformed image, while NONE writes nothing to
                    // disk.
                    mDrawableRequest.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                } else {
                    mDrawableRequest.diskCacheStrategy(DiskCacheStrategy.NONE);
                }
            }
        } catch (Exception e) {
            // Failures are only logged; this is still returned, so the chain goes on with the old
            // or null request.
            SinkLog.w(TAG, e);
        }
        return this;
    }

    @Override
    public ImageCreator load(File file) {
        try {
            mDrawableRequest = Glide.with(mContext).load(file);
            mModel = file;
            // Skipping memory means a file rewritten at the same path is decoded again rather than
            // served from memory.
            mDrawableRequest.skipMemoryCache(true);
            if (isDiskCache) {
                mDrawableRequest.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            } else {
                mDrawableRequest.diskCacheStrategy(DiskCacheStrategy.NONE);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return this;
    }

    @Override
    public ImageCreator fit() {
        // Leaves the request unchanged.
        return this;
    }

    @Override
    public ImageCreator centerInside() {
        // Maps centerInside to Glide's fitCenter scaling.
        mDrawableRequest.fitCenter();
        return this;
    }

    @Override
    public ImageCreator isSkipMemoryCache(boolean isSkip) {
        mDrawableRequest.skipMemoryCache(isSkip);
        return this;
    }

    /**
     * Not skipping restores RESOURCE caching regardless of the static isDiskCache setting.
     */
    @Override
    public ImageCreator isSkipDiskCache(boolean isSkip) {
        if (isSkip) {
            mDrawableRequest.diskCacheStrategy(DiskCacheStrategy.NONE);
        } else {
            mDrawableRequest.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        }
        return this;
    }

    @Override
    public ImageCreator noFade() {
        mDrawableRequest.dontAnimate();
        return this;
    }

    @Override
    public void get(final View view) {
        if (view == null) {
            SinkLog.i(TAG, "get bitmap , view is empty");
            return;
        }
        // A separate bitmap request is built for the stored model because the stored request
        // yields Drawables; the stored request's options are applied to it, and the bitmap becomes
        // the view's background, not its image content.
        Glide.with(mContext).asBitmap().load(mModel).apply(mDrawableRequest).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                if (view == null) {
                    return;
                }
                Utils.setBackgroundDrawable(view, bitmap);
            }
        });
    }

    @Override
    public ImageCreator placeHolder(Drawable drawable) {
        mDrawableRequest.placeholder(drawable);
        return this;
    }

    @Override
    public void into(ImageView view) {
        mDrawableRequest.into(view);
    }

    @Override
    public void into(ImageView view, final Callback callback) {
        // Both listener methods return false, so Glide still updates the ImageView itself after
        // the callback runs.
        mDrawableRequest.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                SinkLog.w(TAG, "into onException:" + e);
                if (callback != null) {
                    callback.onError();
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (callback != null) {
                    callback.onSuccess();
                }
                return false;
            }
        }).into(view);
    }

    @Override
    public void downloadOnly() {
        // The returned future is not kept, so this only starts the fetch into the cache.
        mDrawableRequest.downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    @Override
    public void cancelRequest(ImageView imageView) {
        if (imageView != null) {
            // Clearing through Glide cancels any pending load for this view and releases what it
            // showed.
            Glide.with(mContext).clear(imageView);
        }
    }

    /**
     * Static and read only inside load, so it changes loads made afterwards in every GlideCreator
     * but not requests already built.
     */
    public static void setDiskCache(boolean isDisk) {
        isDiskCache = isDisk;
    }

    @Override
    public void clearCache() {
        //清除内存缓存
        try {
            // Glide only allows clearing memory on the main thread, so from any other thread this
            // step is skipped.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Glide.get(mContext).clearMemory();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        //清除SD卡缓存
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // Glide does not allow disk clearing on the main thread, so the work is handed to
                // a background task named clrDsk.
                AsyncManager.getInstance().exeRunnable("clrDsk", new Runnable() {
                    @Override
                    public void run() {
                        SinkLog.i(TAG, "clearCache clearDiskCache");
                        Glide.get(mContext).clearDiskCache();
                    }
                }, null);
            } else {
                //如果是主线程直接提交到后台线程清除，如果不是主线程，直接清除
                Glide.get(mContext).clearDiskCache();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }
}
