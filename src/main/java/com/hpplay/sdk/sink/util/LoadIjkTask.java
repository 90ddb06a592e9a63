package com.hpplay.sdk.sink.util;

import android.content.Context;

import com.hpplay.sdk.sink.loader.LoadCallback;
import com.hpplay.sdk.sink.loader.NativeLibLoader;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Runs the same three-step native library load as BuUtils.loadIJKso, but reports the result through
 * the listener.
 */
final class LoadIjkTask implements Runnable {
    final Context context;
    final LoadCallback listener;

    LoadIjkTask(Context context, LoadCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Locks on BuUtils.class so this task and BuUtils.loadIJKso cannot both load the
        // libraries at the same time.
        synchronized (BuUtils.class) {
            boolean ret = false;
            // The check is repeated under the lock because the libraries may have been loaded
            // after this task was queued.
            if (!BuUtils.mIsLibLoaded) {
                ret = NativeLibLoader.loadIjkSo(context, "lbffmpeg");
                if (!ret) {
                    SinkLog.w("Utils", "loadIJKso ffmpeg failed");
                    if (listener != null) {
                        // The listener is told false once at the first failed library, and
                        // mIsLibLoaded stays false so a later call retries.
                        listener.load(false);
                    }
                    return;
                }
                ret = NativeLibLoader.loadIjkSo(context, "lbsdl");
                if (!ret) {
                    SinkLog.w("Utils", "loadIJKso sdl failed");
                    if (listener != null) {
                        listener.load(false);
                    }
                    return;
                }
                ret = NativeLibLoader.loadIjkSo(context, "lbplayer");
                if (!ret) {
                    SinkLog.w("Utils", "loadIJKso player failed");
                    if (listener != null) {
                        listener.load(false);
                    }
                    return;
                }
                BuUtils.mIsLibLoaded = true;
                // The listener is called while the lock is still held, so a callback that blocks
                // also delays any other load.
                if (listener != null) {
                    listener.load(true);
                }
                SinkLog.w("Utils", "loadIJKso success");
            } else {
                if (listener != null) {
                    listener.load(true);
                }
            }
        }
    }


}
