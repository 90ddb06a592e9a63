/*
 * Makes the shared VideoCacheUtils cache match the given list. Usable videos are inserted or
 * replaced by URL, covers of newly added ones are preloaded, and cached URLs absent from the list
 * are evicted. Example: a cache {a, b} with list [b, c] leaves {b, c}, with b updated and only c's
 * cover preloaded.
 */
package com.hpplay.sdk.sink.util;

import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.pass.bean.ShortVideoListBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class VideoCacheUpdateTask implements Runnable {

    final VideoCacheUtils cacheUtils;
    final List videos;

    VideoCacheUpdateTask(VideoCacheUtils utils, List vds) {
        this.cacheUtils = utils;
        this.videos = vds;
    }

    @Override
    public void run() {
        Map<String, ShortVideoListBean.VideoBean> filtered = new HashMap<>();
        for (ShortVideoListBean.VideoBean video : (List<ShortVideoListBean.VideoBean>) this.videos) {
            // Skips null entries, empty URLs and URLs that Feature.isSupportProxy rejects, so
            // these count as absent and are evicted below.
            if (video == null || TextUtils.isEmpty(video.url) || !Feature.isSupportProxy(video.url)) {
                continue;
            }
            filtered.put(video.url, video);
            // 过滤已存在的元素
            if (cacheUtils.cache.containsKey(video.url)) {
                // A known URL takes the newer bean but skips the cover preload.
                cacheUtils.cache.put(video.url, video);
                continue;
            }
            cacheUtils.cache.put(video.url, video);
            if (!TextUtils.isEmpty(video.cover)) {
                ImageLoader2.with(Utils.getApplication())
                        .load(video.cover)
                        .preload();
            }
        }

        // ConcurrentHashMap's key iterator tolerates the writes above and supports remove, so an
        // empty list clears the whole cache.
        for (Iterator iter = cacheUtils.cache.keySet().iterator(); iter.hasNext(); ){
            String key = (String) iter.next();
            if (!filtered.containsKey(key)) {
                try {
                    iter.remove();
                } catch (Exception e) {
                    SinkLog.w(VideoCacheUtils.TAG, e);
                }
            }
        }
    }
}
