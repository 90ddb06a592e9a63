/*
 * Rescans the persisted report entries and re-uploads those still inside the retention window, on
 * a background thread started by ReportCache.handleCache. While uploads are still queued, it only
 * sets cacheDirty, so that drainPending starts another scan once the queue empties. Each scan
 * holds the ReportCache class lock, so two scans never overlap.
 */
package com.hpplay.sdk.sink.store;

import com.hpplay.sdk.sink.jsonwrapper.JsonObjectWrapper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.Map;

import org.json.JSONException;

class CacheHandleTask implements Runnable {

    final ReportCache cache;

    CacheHandleTask(ReportCache cache) {
        this.cache = cache;
    }

    @Override
    public void run() {
        /*
         * 队列未消费完时只做标记，等队列清空后再重新扫描缓存
         * */
        synchronized (ReportCache.class) {
            try {
                // A non-empty queue defers the scan. An empty queue clears the dirty flag before
                // scanning, so a later deferral can set it again.
                if (cache.pendingReports.size() <= 0) {
                    cache.cacheDirty.set(false);
                    Map<String, String> allCache = (Map<String, String>) cache.prefs.getAll();
                    SinkLog.i("SinkDataCache", "handleCache size:" + allCache.size());
                    if (allCache.size() <= 0) {
                        return;
                    }
                    if (allCache.size() >= 1000) {
                        // 缓存数量超过1000说明异常了，这里清空缓存
                        cache.prefs.edit().clear().apply();
                        return;
                    }
                    long now = System.currentTimeMillis();
                    for (Map.Entry<String, String> e : allCache.entrySet()) {
                        try {
                            JsonObjectWrapper object = new JsonObjectWrapper(e.getValue());
                            // The entry's age in milliseconds. For example, an entry stored 16
                            // days ago gives about 1,382,400,000, which is at least 1,296,000,000
                            // (15 days), so it is deleted instead of uploaded.
                            long time = now - object.optLong("time");
                            // 缓存15天内
                            if (time >= 1296000000L) {
                                ReportCache.removeCache(cache, e.getKey());
                                continue;
                            }
                            String cacheJson = object.optString("data");
                            int type = object.optInt("type");
                            // Uploading does not delete the entry. Only a successful response in
                            // UploadListener deletes it, so a failed upload stays for the next
                            // scan.
                            ReportCache.upload(cache, e.getKey(), cacheJson, type);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            // 有异常情况删掉本条缓存
                            ReportCache.removeCache(cache, e.getKey());
                        }
                    }
                } else {
                    cache.cacheDirty.set(true);
                }
            } catch (Exception e) {
                SinkLog.w("SinkDataCache", "handleCache :" + e);
            }
        }

    }
}
