/*
 * Keeps report events for push and mirror casts in a private SharedPreferences store keyed by
 * urlID and mimeType, and uploads them with an UploadCallback bound to each key. uploadEvent saves
 * an event and then sends it. A fair semaphore of 10 permits limits uploads in flight, and extra
 * reports wait in a queue. Each drainPendingQueue call sends at most one queued report.
 * handleCache starts a background pass over stored entries, and needsFlush marks such a pass as
 * owed. Mirror start times are also tracked per key so a duration can be read later.
 */
package com.hpplay.sdk.sink.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.datareport.ReportBean;
import com.hpplay.sdk.sink.cloud.CloudApiConfig;
import com.hpplay.sdk.sink.cloud.ShareDataReporter;
import com.hpplay.sdk.sink.jsonwrapper.JsonObjectWrapper;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

public class SinkDataCache {
    public static final int TYPE_PUSH = 1;
    public static final int TYPE_MIRROR = 2;
    private static final String TAG = "SinkDataCache";
    private static final String KEY_TIME = "time";
    private static final String KEY_DATA = "data";
    private static final String KEY_TYPE = "type";
    private static final int MAX_ENTRIES = 1000;
    /**
     * 15 days in milliseconds, 1,296,000,000; the int product stays below 2^31, so it does not
     * overflow.
     */
    private static final long EXPIRE_MS = 1000 * 60 * 60 * 24 * 15;
    private static SinkDataCache instance = null;
    /**
     * A permit is taken in upload or drainPendingQueue and must be released when the request ends,
     * or queued reports are never sent.
     */
    Semaphore uploadPermits = new Semaphore(10, true);
    ConcurrentLinkedQueue<ReportBean> pendingReports = new ConcurrentLinkedQueue<>();
    AtomicBoolean needsFlush = new AtomicBoolean(false);
    SharedPreferences prefs;
    /**
     * Keys marked by markStarted; a key here makes saveEvent drop ec and keeps uploadEvent from
     * adding it.
     */
    private Map<String, Boolean> savedKeys = new ConcurrentHashMap<>();
    private Map<String, Long> mirrorStartTimes = new ConcurrentHashMap<>();

    private SinkDataCache() {
        prefs = Utils.getApplication().getSharedPreferences("sink_data_cache", Context.MODE_PRIVATE);
    }

    public static SinkDataCache getInstance() {
        if (instance == null) {
            instance = new SinkDataCache();
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    /**
     * Stores the event as JSON with the current time, data and type, replacing any earlier event
     * under the same key. With 1000 or more entries the store is cleared first, losing all unsent
     * events. When the key was marked started, ec is removed from the caller's own map, so the
     * upload that follows in uploadEvent also goes without it.
     */
    public void saveEvent(OutParameters params, Map<String, String> dataMap, int type, boolean isStop) {
        String key = buildKey(params);
        if (TextUtils.isEmpty(key) || dataMap == null || dataMap.size() == 0) {
            return;
        }
        if (savedKeys.containsKey(key)) {
            dataMap.remove("ec");
        }
        String data = ShareDataReporter.getInstance().buildQueryParams(isStop, dataMap);
        if (TextUtils.isEmpty(data)) {
            return;
        }
        String cacheData = buildCacheJson(data, System.currentTimeMillis(), type);
        try {
            if (prefs.getAll().size() >= MAX_ENTRIES) {
                prefs.edit().clear().apply();
            }
            prefs.edit().putString(key, cacheData).apply();
        } catch (Exception e) {
            SinkLog.w(TAG, "saveEvent error :" + e);
        }
    }

    void removeCache(String key) {
        if (!TextUtils.isEmpty(key)) {
            prefs.edit().remove(key).apply();
        }
    }

    /**
     * Saves the event first, always as a stop event, then builds the upload from the same map, so
     * the stored copy stays until the upload path removes it. Example: a non-stop event for a key
     * never marked started gets ec set to 001 before both steps.
     */
    public void uploadEvent(OutParameters params, Map<String, String> dataMap, int type, boolean isStop) {
        String key = buildKey(params);
        if (TextUtils.isEmpty(key) || dataMap == null || dataMap.size() == 0) {
            return;
        }
        if (!isStop && !savedKeys.containsKey(key)) {
            dataMap.put("ec", "001");
            savedKeys.remove(key);
        }
        saveEvent(params, dataMap, type, true);
        String data = ShareDataReporter.getInstance().buildQueryParams(true, dataMap);
        if (TextUtils.isEmpty(data)) {
            return;
        }
        upload(key, data, type);
        // Non-stop mirror events clear the start time, so getMirrorDuration returns 0 for this key
        // until a new start is saved.
        if (!isStop && type == TYPE_MIRROR) {
            removeMirrorDuration(params);
        }
    }

    public void markStarted(OutParameters params) {
        String key = buildKey(params);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        savedKeys.put(key, true);
        // mirror casts over protocol 3 or 6 keep their start time for the duration report
        if (params.castType == 2
                && (params.protocol == 3
                || params.protocol == 6)) {
            saveMirrorStartTime(params, System.currentTimeMillis());
        }
    }

    public void saveMirrorStartTime(OutParameters params, long startTime) {
        String key = buildKey(params);
        if (TextUtils.isEmpty(key)) {
            SinkLog.i(TAG, "saveMirrorStartTime ignore");
            return;
        }
        mirrorStartTimes.put(key, startTime);
    }

    /**
     * Milliseconds since the saved start: a start of 10,000 with now at 70,000 gives 60,000.
     * Returns 0 when params is null or no start is stored.
     */
    public long getMirrorDuration(OutParameters params) {
        long ret = 0;
        String key = buildKey(params);
        if (TextUtils.isEmpty(key)) {
            SinkLog.i(TAG, "getMirrorDuration key is null");
            return ret;
        }
        Long duration = mirrorStartTimes.get(key);
        if (duration == null) {
            SinkLog.i(TAG, "getMirrorDuration duration is null");
            return ret;
        }
        return System.currentTimeMillis() - duration;
    }

    private void removeMirrorDuration(OutParameters params) {
        String key = buildKey(params);
        if (TextUtils.isEmpty(key)) {
            SinkLog.i(TAG, "removeMirrorDuration key is null");
            return;
        }
        if (mirrorStartTimes.containsKey(key)) {
            mirrorStartTimes.remove(key);
        }
    }

    /**
     * A type other than push or mirror gives an empty URL, and the stored entry is then dropped
     * instead of retried.
     */
    void upload(String key, String data, int type) {
        String url = getUploadUrl(type);
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(data)) {
            SinkLog.i(TAG, "upload ignore :" + url);
            removeCache(key);
            return;
        }
        AsyncHttpParameter httpParameter = new AsyncHttpParameter(url, data);
        httpParameter.in.requestMethod = 1;
        UploadCallback listener = new UploadCallback(this, key);
        ReportBean bean = new ReportBean();
        bean.httpParameter = httpParameter;
        bean.listener = listener;
        // queue the report when all upload permits are taken
        if (!uploadPermits.tryAcquire()) {
            pendingReports.add(bean);
        } else {
            ShareDataReporter.getInstance().prepareParams(false, bean);
        }
    }

    /**
     * If another thread empties the queue between the size check and poll, the permit just taken
     * is given back. The owed cache pass starts only once the queue is empty.
     */
    final void drainPendingQueue() {
        if (pendingReports.size() > 0) {
            if (uploadPermits.tryAcquire()) {
                ReportBean bean = pendingReports.poll();
                if (bean != null) {
                    ShareDataReporter.getInstance().prepareParams(false, bean);
                } else {
                    uploadPermits.release();
                }
            }
        } else if (needsFlush.get()) {
            handleCache();
        }
    }

    private String getUploadUrl(int type) {
        String url = "";
        switch (type) {
            case TYPE_PUSH:
                url = CloudApiConfig.pushUrl;
                break;
            case TYPE_MIRROR:
                url = CloudApiConfig.mirrorUrl;
                break;
        }
        return url;
    }

    public void handleCache() {
        AsyncManager.getInstance().exeRunnable("hdlCth", new CacheFlushTask(this), null);
    }

    private String buildCacheJson(String data, long time, int type) {
        JsonObjectWrapper json = new JsonObjectWrapper();
        json.putValue(KEY_TIME, time);
        json.putValue(KEY_DATA, data);
        json.putValue(KEY_TYPE, type);
        return json.toString();
    }

    /**
     * Example: urlID abc with mimeType 102 gives abc_102. Null params give an empty key, which
     * every caller here treats as a reason to do nothing.
     */
    private String buildKey(OutParameters params) {
        if (params == null) {
            return "";
        }
        return params.urlID + "_" + params.mimeType;
    }
}
