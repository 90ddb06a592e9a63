/*
 * Keeps a URL-keyed cache of video beans mirroring the latest short-video list, for lookup by
 * playback URL. updateShortVideoList rebuilds the cache on an AsyncManager task, while
 * getCacheVideoBean reads it from any thread. The cover image of each newly seen URL is prefetched
 * during the rebuild. release clears the cache, and releaseInstance drops the lazily created
 * singleton.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.pass.bean.ShortVideoListBean;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class VideoCacheUtils {
    public static final int VIDEO_CACHE_PRE_PERCENT = 10;
    private final boolean disableProxy = true;
    static String TAG = "VideoCacheUtils";
    private static VideoCacheUtils sInstance;
    /**
     * A ConcurrentHashMap lets lookups run while the async update is adding and removing entries.
     */
    ConcurrentHashMap<String, ShortVideoListBean.VideoBean> mCacheVideoMap = new ConcurrentHashMap<>();

    private VideoCacheUtils() {
    }

    public static synchronized VideoCacheUtils getInstance() {
        if (sInstance == null) {
            sInstance = new VideoCacheUtils();
        }
        return sInstance;
    }

    public void initProxy(Context context) {
    }

    public ShortVideoListBean.VideoBean getCacheVideoBean(String url) {
        // Null or empty URLs return null before the lookup, which matters because
        // ConcurrentHashMap throws on a null key.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return mCacheVideoMap.get(url);
    }

    public void updateShortVideoList(final List<ShortVideoListBean.VideoBean> videoList, int videoIndex) {
        // The list is read when the AsyncManager task runs, not at call time.
        AsyncManager.getInstance().exeRunnable("ShrtVdo", new Runnable() {
            @Override
            public void run() {
                Map<String, ShortVideoListBean.VideoBean> videoBeanMap = new HashMap<>();
                for (ShortVideoListBean.VideoBean bean : videoList) {
                    // Only non-null beans with a non-empty URL that Feature.isSupportProxy accepts
                    // are cached. All others count as absent and are evicted below.
                    if (bean != null && !TextUtils.isEmpty(bean.url) && Feature.isSupportProxy(bean.url)) {
                        videoBeanMap.put(bean.url, bean);
                        // Both branches store the newest bean. Only URLs new to the cache get a
                        // cover prefetch: cache {a,b} with list [b,c] adds c and fetches its
                        // cover, replaces b, and the loop below drops a.
                        if (!mCacheVideoMap.containsKey(bean.url)) {
                            // 新加入的视频预先下载封面
                            mCacheVideoMap.put(bean.url, bean);
                            if (!TextUtils.isEmpty(bean.cover)) {
                                ImageProxy.with(Utils.getApplication()).load(bean.cover).downloadOnly();
                            }
                        } else {
                            mCacheVideoMap.put(bean.url, bean);
                        }
                    }
                }
                // 通过 AbstractMap 调用 keySet，移除不在新列表中的缓存
                Set<String> keySet = ((AbstractMap<String, ShortVideoListBean.VideoBean>) mCacheVideoMap).keySet();
                // Removing through the key-set iterator deletes the map entry. ConcurrentHashMap
                // iterators are weakly consistent, so concurrent reads do not cause
                // ConcurrentModificationException.
                Iterator<String> iterator = keySet.iterator();
                while (iterator.hasNext()) {
                    if (!videoBeanMap.containsKey(iterator.next())) {
                        try {
                            iterator.remove();
                        } catch (Exception e) {
                            com.hpplay.sdk.sink.upgrade.support.SinkLog.w(TAG, e);
                        }
                    }
                }
            }
        }, null);
    }

    public void release(Context context) {
        mCacheVideoMap.clear();
    }

    public static void releaseInstance() {
        // The old map is not cleared here. The next getInstance builds a new instance with an
        // empty cache.
        sInstance = null;
    }
}
