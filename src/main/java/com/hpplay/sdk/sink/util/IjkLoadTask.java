/*
 * Runnable that loads the three native player libraries in a fixed order on a worker thread and
 * reports the outcome through an optional callback. It shares the soLoaded flag with SinkUtils2
 * and locks on the SinkUtils2 class, so it never runs at the same time as loadNativeLibs. Once the
 * flag is set, later runs skip loading and report success.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;

import com.hpplay.sdk.sink.loader.FfmpegChecker;
import com.hpplay.sdk.sink.loader.FfmpegLoader;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

final class IjkLoadTask implements Runnable {
    final Context appContext;
    final FfmpegLoader loadCallback;

    IjkLoadTask(Context appContext, FfmpegLoader loadCallback) {
        super();
        this.appContext = appContext;
        this.loadCallback = loadCallback;
    }

    @Override
    public void run() {
        // The flag is checked again under the lock because loadIjkLibs reads it without locking,
        // and two queued tasks could otherwise both load the libraries.
        synchronized(SinkUtils2.class) {
            if(!SinkUtils2.soLoaded) {
                // Loading stops at the first library that fails and the flag stays false, so a
                // later call retries all three.
                if(!FfmpegChecker.loadLibrary(this.appContext, "lbffmpeg")) {
                    SinkLog.w("Utils", "loadIJKso ffmpeg failed");
                    if(this.loadCallback != null) {
                        this.loadCallback.load(false);
                    }

                    return;
                }

                if(!FfmpegChecker.loadLibrary(this.appContext, "lbsdl")) {
                    SinkLog.w("Utils", "loadIJKso sdl failed");
                    if(this.loadCallback != null) {
                        this.loadCallback.load(false);
                    }

                    return;
                }

                if(!FfmpegChecker.loadLibrary(this.appContext, "lbplayer")) {
                    SinkLog.w("Utils", "loadIJKso player failed");
                    if(this.loadCallback != null) {
                        this.loadCallback.load(false);
                    }

                    return;
                }

                SinkUtils2.soLoaded = true;
                if(this.loadCallback != null) {
                    this.loadCallback.load(true);
                }

                SinkLog.w("Utils", "loadIJKso success");
                return;
            }

            if(this.loadCallback != null) {
                this.loadCallback.load(true);
            }
        }
    }
}
