/*
 * Persists statistics reports in SharedPreferences and uploads them over HTTP, keyed by urlID and
 * mimeType. reportEvent first saves the event with its timestamp and type, then uploads it.
 * UploadListener deletes the saved entry on success, so anything left behind is retried by a later
 * handleCache scan. At most 10 uploads hold permits from a fair semaphore; the rest wait in
 * pendingReports and are started one per finished upload by drainPending. Started keys and
 * mirroring start times are also tracked here to compute mirror durations.
 */
package com.hpplay.sdk.sink.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.datareport.ReportBean;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.cloud.DataReportShare;
import com.hpplay.sdk.sink.jsonwrapper.JsonObjectWrapper;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 统计数据上传，包含本地数据持久化，缺网后，下次启动继续重传等
 */
public class ReportCache {
    private static final String TAG = "SinkDataCache";

    private static final String KEY_TIME = "time";
    private static final String KEY_DATA = "data";
    private static final String KEY_TYPE = "type";

    private static final int MAX_ENTRIES = 1000;// 最大存储缓存数量
    private static final long CACHE_EXPIRE_MS = 1296000000L;// 缓存有效期15天

    //规定时间内，已经有效上报的key集合，对比时用key去对比，减少内存占用
    private Map<String, Boolean> reportedKeys = new ConcurrentHashMap<>();
    /**
     * Holds the mirroring start time per key in epoch milliseconds. markStarted sets it for Lelink
     * mirroring, and reportEvent removes it after a mirror report sent with checkStarted false.
     */
    private Map<String, Long> mirrorStartTimes = new ConcurrentHashMap<>();

    Semaphore uploadPermits;// 允许10个上传并发执行
    ConcurrentLinkedQueue<ReportBean> pendingReports;// 上传队列
    AtomicBoolean cacheDirty;// 标记缓存是否frozen，队列未消费完，缓存的任务等待

    SharedPreferences prefs;
    private static ReportCache sInstance;

    public static final int TYPE_PUSH = 1;
    public static final int TYPE_MIRROR = 2;

    private ReportCache() {
        // Fairness only orders blocked waiters. upload uses the untimed tryAcquire, which takes a
        // free permit regardless of fairness.
        uploadPermits = new Semaphore(10, true);
        pendingReports = new ConcurrentLinkedQueue<>();
        cacheDirty = new AtomicBoolean(false);
        // Every stored value is a JSON string from buildCacheJson, which CacheHandleTask relies on
        // when it casts getAll() to a map of strings.
        prefs = Utils.getApplication().getSharedPreferences("sink_data_cache", Context.MODE_PRIVATE);
    }

    /**
     * Creates the instance lazily. After release, the next call builds a new one with empty
     * in-memory maps and queue, while the preference file keeps its entries.
     */
    public static ReportCache getInstance() {
        if (sInstance == null) {
            sInstance = new ReportCache();
        }
        return sInstance;
    }

    public static void release() {
        sInstance = null;
    }

    /**
     * 保存数据到本地
     */
    public void saveEvent(OutParameters parameters, Map<String, String> map, int type, boolean checkStarted) {
        // Null parameters give an empty key, so nothing is stored.
        String key = buildKey(parameters);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (map == null || map.size() == 0) {
            return;
        }
        if (reportedKeys.containsKey(key)) {
            map.remove("ec");
        }
        // An empty result from getParams means nothing is saved.
        String json = DataReportShare.getInstance().getParams(checkStarted, map);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        json = buildCacheJson(json, System.currentTimeMillis(), type);
        try {
            // A store already holding 1000 entries is emptied before this write. The earlier
            // unsent reports are dropped, and the count restarts at one.
            if (prefs.getAll().size() >= MAX_ENTRIES) {
                // 缓存数量超过1000时清空缓存
                prefs.edit().clear().apply();
            }
            prefs.edit().putString(key, json).apply();
        } catch (Exception e) {
            SinkLog.w(TAG, "saveEvent error :" + e);
        }
    }

    private void removeCache(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        prefs.edit().remove(key).apply();
    }

    /**
     * Static bridge that lets CacheHandleTask and UploadListener reach the private removeCache.
     */
    static void removeCache(ReportCache cache, String key) {
        cache.removeCache(key);
    }

    /**
     * map:统计参数
     * checkStarted:判断是否已经调用start接口
     */
    public void reportEvent(OutParameters parameters, Map<String, String> map, int type, boolean checkStarted) {
        String key = buildKey(parameters);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (map == null || map.size() == 0) {
            return;
        }
        if (!checkStarted) {
            if (!reportedKeys.containsKey(key)) {
                // 本次上传数据没有startReport，key也不在上报记录集合中，说明上报start参数时网络未连接，本次网络连接上后的首次上报为start上报
                map.put("ec", "001");
                // 开始上报前先移除key，重试时还是需要携带001
                reportedKeys.remove(key);
            }
        }
        // 先缓存再上报，因为http上报回调跟http请求不一定在一个线程，
        // 有可能缓存的数据刚入库，就被回调中删掉了，这样就一直残留在库里了，
        // 每次启动如果有残留数据就先上报，这里要保证可靠性，如果最后缓存的数据没有删掉，启动时会重新上报
        saveEvent(parameters, map, type, true);
        // The upload body is rebuilt from the same map with checkStarted true, so it matches the
        // saved data but without the time and type wrapper.
        String json = DataReportShare.getInstance().getParams(true, map);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        upload(key, json, type);
        // The start time is dropped only for a mirror report sent without checkStarted, which ends
        // the span that getMirrorDuration measures.
        if (!checkStarted && type == TYPE_MIRROR) {
            removeMirrorDuration(parameters);
        }
    }

    public void markStarted(OutParameters parameters) {
        String key = buildKey(parameters);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        reportedKeys.put(key, true);
        // Only Lelink and Lelink2 mirroring records a start time; for other casts,
        // getMirrorDuration returns 0.
        if (parameters.castType == Bridge.CASTTYPE_MIRROR && (parameters.protocol == Bridge.PROTOCOL_LELINK || parameters.protocol == Bridge.PROTOCOL_LELINK2)) {
            saveMirrorStartTime(parameters, System.currentTimeMillis());
        }
    }

    public void saveMirrorStartTime(OutParameters parameters, long time) {
        String key = buildKey(parameters);
        if (TextUtils.isEmpty(key)) {
            SinkLog.i(TAG, "saveMirrorStartTime ignore");
            return;
        }
        mirrorStartTimes.put(key, time);
    }

    /**
     * @description: 获取镜像时长
     */
    public long getMirrorDuration(OutParameters parameters) {
        String key = buildKey(parameters);
        if (TextUtils.isEmpty(key)) {
            SinkLog.i(TAG, "getMirrorDuration key is null");
            return 0;
        }
        Long startTime = mirrorStartTimes.get(key);
        if (startTime == null) {
            SinkLog.i(TAG, "getMirrorDuration duration is null");
            return 0;
        }
        // Elapsed milliseconds since the start time. For example, a start of 1,000,000 and a
        // current time of 1,090,000 give 90,000.
        return System.currentTimeMillis() - startTime;
    }

    /**
     * @description: 移除传播时长
     */
    private void removeMirrorDuration(OutParameters parameters) {
        String key = buildKey(parameters);
        if (TextUtils.isEmpty(key)) {
            SinkLog.i(TAG, "removeMirrorDuration key is null");
            return;
        }
        if (mirrorStartTimes.containsKey(key)) {
            mirrorStartTimes.remove(key);
        }
    }

    /**
     * 开始上报json
     */
    private void upload(String key, String json, int type) {
        // An unknown type such as 3 yields an empty URL, so the saved entry is deleted instead of
        // kept for retry.
        String url = getReportUrl(type);
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(json)) {
            SinkLog.i(TAG, "upload ignore :" + url);
            // 没有URL或JSON数据为空时，直接删除原始数据
            removeCache(key);
            return;
        }
        AsyncHttpParameter httpParameter = new AsyncHttpParameter(url, json);
        httpParameter.in.requestMethod = 1;
        UploadListener uploadListener = new UploadListener(this, key);
        ReportBean bean = new ReportBean();
        bean.httpParameter = httpParameter;
        bean.listener = uploadListener;
        // A permit taken here is returned by UploadListener once the request completes.
        if (!uploadPermits.tryAcquire()) {
            // 超过允许上报的并发数量时，加入等待队列
            pendingReports.add(bean);
        } else {
            DataReportShare.getInstance().addTaskConvertToJSON(false, bean);
        }
    }

    static void upload(ReportCache cache, String key, String json, int type) {
        cache.upload(key, json, type);
    }

    /**
     * Runs after each finished upload. It starts at most one queued report per call, so no more
     * than 10 uploads hold permits at once.
     */
    final void drainPending() {
        if (pendingReports.size() > 0) {
            if (uploadPermits.tryAcquire()) {
                ReportBean b = pendingReports.poll();
                // Another thread may empty the queue between the size check and poll, so the
                // unused permit is given back.
                if (b == null) {
                    uploadPermits.release();
                    return;
                }
                DataReportShare.getInstance().addTaskConvertToJSON(false, b);
            }
        } else {
            // 上次扫描有未被执行的任务，重新扫描
            if (cacheDirty.get()) {
                handleCache();
            }
        }
    }

    private String getReportUrl(int type) {
        String url = "";
        switch (type) {
            case TYPE_PUSH:
                url = CloudAPI.sReportPush;
                break;
            case TYPE_MIRROR:
                url = CloudAPI.sReportMirror;
                break;
            default:
                break;
        }
        return url;
    }

    // 扫描上报未上报成功数据
    public void handleCache() {
        // The scan runs off the caller's thread through AsyncManager.
        AsyncManager.getInstance().exeRunnable("hdlCth", new CacheHandleTask(this), null);
    }

    /**
     * int type 1=push投屏 2=镜像投屏
     */
    private String buildCacheJson(String paramJson, long time, int type) {
        JsonObjectWrapper jsonObject = new JsonObjectWrapper();
        jsonObject.put(KEY_TIME, time);
        jsonObject.put(KEY_DATA, paramJson);
        jsonObject.put(KEY_TYPE, type);
        return jsonObject.toString();
    }

    /**
     * For example, urlID "u1" and mimeType "m" give "u1_m". Null parameters give "", which every
     * caller treats as a reason to skip.
     */
    private String buildKey(OutParameters parameters) {
        if (parameters == null) {
            return "";
        }
        // 传播的mimeType和urlID共同决定传播状态，所以key由mimeType和urlID共同决定
        return parameters.urlID + "_" + parameters.mimeType;
    }
}
