/*
 * Builds and runs Glide image requests behind the ImageLoader interface. A load call creates a new
 * request, stores it in the request field and picks its caching; the chained configuration methods
 * then change that stored request, and into, intoBackground or preload start it. So load must come
 * first, and each later load replaces the request the other methods act on. The static disk-cache
 * flag is shared by every instance.
 */
package com.hpplay.sdk.sink.util.imageproxy.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.glide.DrawableTypeRequest;
import com.hpplay.glide.Glide;
import com.hpplay.glide.load.engine.DiskCacheStrategy;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoadListener;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader;

import java.io.File;

public class GlideCreator implements ImageLoader {
    private final String tag = "GlideCreator";
    Context context;
    private DrawableTypeRequest request;
    /**
     * Read only inside the load methods, so changing it affects only requests created afterwards,
     * in every instance.
     */
    private static boolean diskCacheEnabled = true;

    public GlideCreator(Context context) {
        this.context = context;
    }

    @Override
    public ImageLoader load(String url) {
        try {
            request = Glide.with(context).load(url);
            request.skipMemoryCache(false);
            // The suffix test is case-sensitive: "a.gif" takes the GIF branch, while "a.GIF" gets
            // the normal bitmap caching below.
            if (!TextUtils.isEmpty(url) && url.endsWith(".gif")) {
                SinkLog.i(tag, "load,load gif");
                request.asGif();
                // GIFs always cache their source data on disk, even when diskCacheEnabled is
                // false.
                request.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            } else {
                if (diskCacheEnabled) {
                    request.diskCacheStrategy(DiskCacheStrategy.RESULT);
                } else {
                    request.diskCacheStrategy(DiskCacheStrategy.NONE);
                }
            }
        } catch (Exception e) {
            SinkLog.w(tag, e);
        }
        return this;
    }

    @Override
    public ImageLoader load(File file) {
        try {
            request = Glide.with(context).load(file);
            // File loads bypass the memory cache, while URL loads keep it on.
            request.skipMemoryCache(true);
            if (diskCacheEnabled) {
                request.diskCacheStrategy(DiskCacheStrategy.RESULT);
            } else {
                request.diskCacheStrategy(DiskCacheStrategy.NONE);
            }
        } catch (Exception e) {
            SinkLog.w(tag, e);
        }
        return this;
    }

    // No-op for Glide.
    @Override
    public ImageLoader centerCrop() {
        return this;
    }

    @Override
    public ImageLoader fitCenter() {
        request.fitCenter();
        return this;
    }

    @Override
    public ImageLoader skipMemoryCache(boolean skip) {
        request.skipMemoryCache(skip);
        return this;
    }

    @Override
    public ImageLoader skipDiskCache(boolean disEnabled) {
        // Replaces whatever strategy load chose: passing false selects RESULT even when the global
        // flag is off or the request is a GIF set to SOURCE.
        if (disEnabled) {
            request.diskCacheStrategy(DiskCacheStrategy.NONE);
        } else {
            request.diskCacheStrategy(DiskCacheStrategy.RESULT);
        }
        return this;
    }

    //屏蔽glide内部淡入淡出效果
    @Override
    public ImageLoader dontAnimate() {
        request.dontAnimate();
        return this;
    }

    @Override
    public void intoBackground(View view) {
        if (view == null) {
            SinkLog.i(tag, "get bitmap , view is empty");
            return;
        }
        // The decoded bitmap goes to BitmapViewTarget, which sets it as the view's background
        // instead of an ImageView source.
        request.asBitmap().into(new BitmapViewTarget(this, view));
    }

    @Override
    public ImageLoader placeholder(Drawable placeholder) {
        request.placeholder(placeholder);
        return this;
    }

    @Override
    public void into(ImageView imageView) {
        request.into(imageView);
    }

    @Override
    public void into(ImageView imageView, ImageLoadListener listener) {
        // The adapter wraps the caller's listener so that Glide's request callbacks reach it.
        request.listener(new LoadListenerAdapter(this, listener)).into(imageView);
    }

    @Override
    public void preload() {
        // Fetches the data into Glide's disk cache without binding it to any view.
        request.downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    @Override
    public void clear(ImageView iv) {
        if (iv != null) {
            Glide.clear(iv);
        }
    }

    /**
     * Sets the global flag that later load calls read.
     */
    public static void setDiskCacheEnabled(boolean diskCacheEnabled) {
        GlideCreator.diskCacheEnabled = diskCacheEnabled;
    }

    @Override
    public void clearCache() {
        try {
            // Glide clears the memory cache only on the main thread, so off that thread this step
            // is skipped.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Glide.get(context).clearMemory();
            }
        } catch (Exception e) {
            SinkLog.w(tag, e);
        }
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // Disk clearing must not run on the main thread, so it is handed to a background
                // task there. On any other thread it runs directly.
                AsyncManager.getInstance().exeRunnable("clrDsk", new DiskCacheClearTask(this), null);
            } else {
                Glide.get(context).clearDiskCache();
            }
        } catch (Exception e) {
            SinkLog.w(tag, e);
        }
    }

}
