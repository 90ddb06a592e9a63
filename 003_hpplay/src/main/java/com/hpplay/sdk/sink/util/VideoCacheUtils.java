/*
 * Keeps a process-wide map from video URL to short-video info. getVideo reads it, and
 * VideoCacheUpdateTask rebuilds it on an AsyncManager thread from each list passed to cacheVideos.
 * The map is concurrent because readers may query it while that task writes.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.pass.bean.ShortVideoListBean;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class VideoCacheUtils {

    private static VideoCacheUtils instance;
    public static final int MAX_CACHE_SIZE = 10;
    private final boolean enabled;

    /**
     * 初始化
     */
    public void init(Context context) {
    }

    /**
     * 缓存视频信息。
     * key：视频的地址
     * value：视频的信息
     */
    ConcurrentHashMap<String, ShortVideoListBean.VideoBean> cache = new ConcurrentHashMap<>();


    static String TAG = "VideoCacheUtils";


    public static synchronized VideoCacheUtils getInstance() {
        if (instance == null) {
            instance = new VideoCacheUtils();
        }
        return instance;
    }

    private VideoCacheUtils() {
        enabled = true;
    }


    /**
     * A null or empty URL returns null without a lookup; an unknown URL also yields null.
     */
    public ShortVideoListBean.VideoBean getVideo(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return cache.get(url);
    }

    public void cacheVideos(List<ShortVideoListBean.VideoBean> videos, int index) {
        // Returns before the cache changes, so a getVideo right after may still see the previous
        // contents.
        AsyncManager.getInstance().exeRunnable("ShrtVdo", new VideoCacheUpdateTask(this,videos), null);
    }

    public void clear(Context context) {
        cache.clear();
    }

    public static void resetInstance() {
        instance = null;
    }

}
