package com.hpplay.sdk.sink.player;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.player.videocache.file.Md5FileNameGenerator;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.File;

/**
 * Picks where a media url is read from: the video cache's local file when the cache holds the
 * url (files are named by Md5FileNameGenerator in the cache folder), else the url itself.
 */
public class UrlResolver {
    private static final String TAG = "UrlResolver";
    private static final String CACHE_DIR_NAME = "video-cache";

    public static String resolveUrl(String url, Context context) {
        if (TextUtils.isEmpty(url) || context == null) {
            return url;
        }
        File cacheFile = new File(new File(context.getCacheDir(), CACHE_DIR_NAME), new Md5FileNameGenerator().generate(url));
        if (cacheFile.isFile() && cacheFile.length() > 0) {
            SinkLog.i(TAG, "resolveUrl cached: " + cacheFile);
            return cacheFile.getAbsolutePath();
        }
        return url;
    }
}
