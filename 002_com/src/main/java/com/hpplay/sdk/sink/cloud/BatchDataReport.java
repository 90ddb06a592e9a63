/*
 * Collects analytics events as string maps, queues them in memory, mirrors each one into a
 * SharedPreferences cache keyed by its report id, and uploads them in batches. Every addTask
 * variant funnels into addTaskImpl, which stamps common fields, enqueues and persists the bean,
 * then calls trigReport. trigReport either drains the queue at once (when forced, when ten or more
 * beans wait, or when any immediate event waits) or schedules another attempt 30 seconds later on
 * a lazily created handler. doReport wraps a batch with a device header into one HTTP request; on
 * success the cached copies are removed, on failure the beans go back into the queue and a delayed
 * trigger is posted. reportingNum counts uploads in flight, and trigReport starts no new drain
 * while it is above zero.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.datareport.DataReport;
import com.hpplay.common.datareport.ReportBean;
import com.hpplay.sdk.sink.rights.RightsManager;
import com.hpplay.sdk.sink.rights.VipAuthSDK;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.util.DeviceProperties;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.NetworkUtils;
import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class BatchDataReport {
    private static final String TAG = "BatchDataReport";
    /**
     * Once the preference cache holds this many entries, addTaskImpl starts a background eviction
     * of the oldest ones.
     */
    private static final int MAX_CACHE_SIZE = 200;
    /**
     * Delay in milliseconds before a postponed or failed upload is tried again.
     */
    private static final int DELAY_TRIG_REPORT = 30 * 1000;
    private static volatile BatchDataReport sInstance;
    private volatile LBHandler mHandler;
    SharedPreferences mDataPreferences;
    /**
     * Number of uploads in flight: set to 1 for the combined batch, then raised by one per
     * independent bean; trigReport returns early while it is above zero.
     */
    AtomicInteger reportingNum = new AtomicInteger(0);
    /**
     * Starts at -1 so the first incrementAndGet in generateReportContent yields batch number 0.
     */
    private static AtomicInteger sBatchNum = new AtomicInteger(-1);
    private static String sLaunchID = "";
    /**
     * Pending beans; filled by callers, drained by trigReport and refilled by HTTP callbacks on
     * failure, so it must tolerate concurrent access.
     */
    private ConcurrentLinkedQueue<SingleReportBean> mReportQueue = new ConcurrentLinkedQueue<>();
    private String mLeboUserID = "";
    private boolean isEnable = true;
    /**
     * Set while an eviction runnable is running so addTaskImpl does not start a second one.
     */
    boolean isRemovingCache = false;
    /**
     * Kept as one instance so trigReport can cancel a pending delayed run with removeCallbacks
     * before deciding again.
     */
    private Runnable mDelayReportRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isEnable) {
                return;
            }
            trigReport(false);
        }
    };

    private BatchDataReport() {
        Session session = Session.getInstance();
        // Without a context mDataPreferences stays null: events are still queued in memory, but
        // nothing is persisted or restored.
        if (session.mContext != null) {
            mDataPreferences = session.mContext.getSharedPreferences("batch_report",
                    0);
        }
        isEnable = Switch.getInstance().isDataReportEnable();

        // Restores beans cached by an earlier run and forces an upload of them straight away.
        if (isEnable) {
            readCacheData();
            trigReport(true);
        }
    }

    public static synchronized BatchDataReport getInstance() {
        if (sInstance == null) {
            synchronized (BatchDataReport.class) {
                if (sInstance == null) {
                    sInstance = new BatchDataReport();
                }
            }
        }
        return sInstance;
    }

    /**
     * Used by generateHeader as lbid; an empty value makes the header fall back to the VipAuthSDK
     * id.
     */
    public void setLeboUserID(String id) {
        mLeboUserID = id;
    }

    /**
     * Turning the switch off stops new tasks and uploads but leaves already queued beans in place.
     */
    public void updateSwitch() {
        isEnable = Switch.getInstance().isDataReportEnable();
    }

    /**
     * Each cached value is a bean serialized by toJson; values that formJson cannot turn into a
     * bean are skipped, and an exception ends the loop while keeping the beans added so far.
     */
    private void readCacheData() {
        if (mDataPreferences == null) {
            return;
        }

        Map<String, ?> map = mDataPreferences.getAll();
        if (map == null || map.size() <= 0) {
            return;
        }
        try {
            Set keys = map.keySet();
            for (Object key : keys) {

                Object strMap = map.get(key);
                if (strMap == null) {
                    continue;
                }
                SingleReportBean bean = SingleReportBean.formJson(strMap.toString());
                if (bean != null) {
                    mReportQueue.add(bean);
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Defaults: path "/meeting", no auth session, not immediate, batched with other events.
     */
    public void addTask(Map<String, String> map) {
        addTaskImpl("/meeting", map, false, false, false);
    }

    public void addTask(String requestPath, Map<String, String> map) {
        addTaskImpl(requestPath, map, false, false, false);
    }

    public void addTask(Map<String, String> map, boolean isEncrypt) {
        addTaskImpl("/meeting", map, isEncrypt, false, false);
    }

    public void addImmediatelyTask(Map<String, String> map) {
        addTaskImpl("/meeting", map, false, true, false);
    }

    /**
     * 用于当前资源独立上报
     *
     * @param map
     */
    public void addIndependentTask(Map<String, String> map, boolean isEncrypt) {
        addTaskImpl("/meeting", map, isEncrypt, false, true);
    }

    public void addImmediatelyTask(String requestPath, Map<String, String> map) {
        addTaskImpl(requestPath, map, false, true, false);
    }

    /**
     * 用于当前资源独立上报
     *
     * @param map
     */
    public void addIndependentTask(String requestPath, Map<String, String> map) {
        addTaskImpl(requestPath, map, false, false, true);
    }

    /**
     * Writes extra fields into the caller's map, so the map must be non-null and mutable.
     * isImmediateEvent forces an upload at once; reportIndependent makes the bean travel in a
     * request of its own.
     */
    private void addTaskImpl(String requestPath, Map<String, String> map, boolean isEncrypt, boolean isImmediateEvent,
            boolean reportIndependent) {
        if (!isEnable) {
            return;
        }
        if (isEncrypt) {
            String sessionID = DataReportShare.getInstance().getAuthSession(false);
            map.put("auth_session_id", sessionID);
        }
        map.put("request_path", requestPath);
        map.put("lts", String.valueOf(System.currentTimeMillis()));
        map.put("network_type", "" + NetworkUtils.getNetType(Utils.getApplication()));
        map.put("vip_type", "" + RightsManager.getSingleInstance().getSinkVipType());
        // convertMapToJson returns null only when building the JSON throws; the event is then
        // dropped before it is queued or cached.
        JSONObject object = convertMapToJson(map);
        if (object == null) {
            return;
        }
        // Id of the form "<millis>-<random>", e.g. "12345-0.42"; removeOutCache reads the part
        // before the first '-' as the age of the entry.
        String reportID = System.currentTimeMillis() + "-" + Math.random();
        SingleReportBean bean = new SingleReportBean();
        bean.content = object.toString();
        bean.reportId = reportID;
        bean.isImmediateEvent = isImmediateEvent;
        bean.reportIndependent = reportIndependent;

        // Queued before persisting, so the event is uploaded even if the cache write below fails.
        mReportQueue.offer(bean);

        if (mDataPreferences != null) {
            try {
                // The size check counts the entries before this one is written; at 200 or more,
                // eviction starts on another thread while the new entry is still stored.
                if (!isRemovingCache) {
                    Map<String, ?> temMap = mDataPreferences.getAll();
                    if (temMap != null && temMap.size() >= MAX_CACHE_SIZE) {
                        removeOutCache(temMap);
                    }
                }

            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            mDataPreferences.edit().putString(reportID, bean.toJson()).apply(); // 这样直接执行


        }

        // Immediate events force a drain; others may only schedule the delayed run.
        trigReport(isImmediateEvent);

    }

    /**
     * Runs on an AsyncManager thread. Each pass looks for the key with the smallest numeric
     * prefix, removes it and rereads the preferences; keys whose prefix is not a number are
     * ignored. Passes stop when fewer than 200 entries remain, after 10 passes, or when getAll
     * returns null, and isRemovingCache is cleared even after an exception.
     */
    private void removeOutCache(final Map<String, ?> data) {
        isRemovingCache = true;
        Runnable r = new Runnable() {
            @Override
            public void run() {

                try {
                    Map<String, ?> temMap = data;
                    long temTime = Long.MAX_VALUE;
                    String temKey = "";
                    long temTime1;
                    int count = 0;
                    while (temMap.size() >= MAX_CACHE_SIZE && count < 10) {
                        count++;
                        for (Map.Entry<String, ?> entry : temMap.entrySet()) {
                            try {
                                temTime1 = Long.parseLong(entry.getKey().split("-")[0]);
                                if (temTime1 < temTime) {
                                    temTime = temTime1;
                                    temKey = entry.getKey();
                                }
                            } catch (Exception e1) {
                                SinkLog.w(TAG, e1);
                            }
                        }

                        try {
                            mDataPreferences.edit().remove(temKey).apply();
                        } catch (Exception e1) {
                            SinkLog.w(TAG, e1);
                        }
                        try {
                            temMap = mDataPreferences.getAll();
                            if (temMap == null) {
                                break;
                            }

                        } catch (Exception e2) {
                            SinkLog.w(TAG, e2);
                        }
                    }

                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }

                isRemovingCache = false;
            }
        };
        AsyncManager.getInstance().exeRunnable("rmCth", r, null);
    }

    /**
     * Null values become empty strings and a null map gives an empty object; null is returned only
     * if a put throws.
     */
    private JSONObject convertMapToJson(Map<String, String> map) {
        try {
            JSONObject object = new JSONObject();
            if (map != null) {
                Set<String> set = map.keySet();
                for (String str : set) {
                    String value = map.get(str);
                    if (value == null) {
                        value = "";
                    }
                    object.put(str, value);
                }
            }
            return object;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    /**
     * Device and app fields sent once per request; returns null if building it throws.
     */
    private JSONObject generateHeader() {
        try {
            Session session = Session.getInstance();
            JSONObject header = new JSONObject();
            header.put("a", "1001");
            header.put("rav", "" + Utils.getVersionCode(session.mContext));
            header.put("dbo", DeviceProperties.getBoard());
            header.put("dbr", DeviceProperties.getBrand());
            header.put("dfa", DeviceProperties.getManufacturer());
            header.put("hid", session.getHid());
            if (!TextUtils.isEmpty(mLeboUserID)) {
                header.put("lbid", mLeboUserID);
            } else {
                header.put("lbid", VipAuthSDK.getInstance().getVUUID());
            }
            header.put("sc", session.mAppId);
            header.put("uid", session.getUid());
            header.put("rsv", Utils.getAllVersion());
            header.put("os_version", "" + Build.VERSION.SDK_INT);
            header.put("lts", String.valueOf(System.currentTimeMillis()));
            header.put("v", "2.2");
            header.put("network_type", "" + NetworkUtils.getNetType(Utils.getApplication()));
            header.put("vip_type", "" + RightsManager.getSingleInstance().getSinkVipType());
            header.put("network_carrier", "");
            header.put("user_type", "");
            header.put("promotion_channel_id", Utils.getPromoteChannelID());

            return header;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    /**
     * Envelope for one request: launchId, a batch number that grows with every call (retries
     * included), limitSize equal to the number of beans given, the header and a body array. Beans
     * whose content fails to parse are left out of body yet still counted in limitSize. Returns an
     * empty string if building the envelope throws.
     */
    private String generateReportContent(List<SingleReportBean> datas) {
        try {
            JSONObject send = new JSONObject();
            send.put("v", "2.2");
            send.put("launchId", DataReportShare.getInstance().getLaunchId());
            send.put("batchNum", sBatchNum.incrementAndGet());
            send.put("limitSize", datas.size());
            send.put("header", generateHeader());
            JSONArray body = new JSONArray();
            for (SingleReportBean bean : datas) {
                try {
                    body.put(new JSONObject(bean.content));
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            send.put("body", body);
            return send.toString();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return "";

    }

    /**
     * Synchronized so two callers cannot drain the queue at the same time. Requires a non-empty
     * appId, the switch on, a non-empty queue and no upload in flight.
     */
    final synchronized void trigReport(boolean forceReport) {
        if (TextUtils.isEmpty(Session.getInstance().mAppId)) {
            SinkLog.w(TAG, "trigReport ignore, empty appId");
            return;
        }
        if (!isEnable) {
            return;
        }
        if (mReportQueue.size() <= 0) {
            return;
        }
        if (reportingNum.get() > 0) {
            return;
        }
        // Cancels the pending delayed run so this call's decision replaces it.
        if (mHandler != null) {
            mHandler.removeCallbacks(mDelayReportRunnable);
        }
        // Drains when forced, when ten or more beans wait, or when any queued bean is immediate;
        // otherwise it waits.
        if (forceReport || mReportQueue.size() >= 10 || hasImmediateEvent()) {
            reportingNum.set(0);
            List<SingleReportBean> immediateRPList = new ArrayList<>();
            List<SingleReportBean> independentList = new ArrayList<>();
            // 大小都尽可能取
            while ((immediateRPList.size() < 10 || independentList.size() < 5)) {
                SingleReportBean singleReportBean = mReportQueue.poll();
                if (singleReportBean == null) {
                    break;
                }

                if (singleReportBean.reportIndependent) {
                    independentList.add(singleReportBean);
                } else {
                    immediateRPList.add(singleReportBean);
                }
            }


            // The counter is raised before doReport so a trigger arriving from the callback sees
            // the upload as in flight.
            if (immediateRPList.size() > 0) {
                reportingNum.set(1);
                doReport(immediateRPList);
            }

            //针对性地单独上报
            reportingNum.getAndAdd(independentList.size());
            for (SingleReportBean independentBean : independentList) {
                List<SingleReportBean> currentRPList = new ArrayList<>(1);
                currentRPList.add(independentBean);
                doReport(currentRPList);
            }

        } else {
            // Not enough waiting yet: check again after 30 seconds.
            checkHandler();
            mHandler.postDelayed(mDelayReportRunnable, DELAY_TRIG_REPORT);
        }

    }

    /**
     * Creates the handler on first use; both the delayed trigger and the failure retries post to
     * it.
     */
    private void checkHandler() {
        SinkLog.i(TAG, "checkHandler");
        if (mHandler == null) {
            mHandler = new LBHandler(TAG,null);
            SinkLog.i(TAG, "checkHandler,create handler");
        }
    }

    /**
     * Sends the batch to CloudAPI.sReportWR with v=2.2 and the appId as query, with 10 second
     * connect and read timeouts.
     */
    private void doReport(final List<SingleReportBean> reportList) {
        String body = generateReportContent(reportList);

        ReportBean temReportBean = new ReportBean();
        AsyncHttpParameter temHttpParameter = new AsyncHttpParameter(CloudAPI.sReportWR + "v=2.2&sc=" +
                Session.getInstance().mAppId, body);
        temHttpParameter.in.requestMethod = 1;
        temHttpParameter.in.connectTimeout = 10000;
        temHttpParameter.in.readTimeout = 10000;
        temReportBean.httpParameter = temHttpParameter;
        temReportBean.listener = new SimpleReportListener() {
            @Override
            public void onFinish(AsyncHttpParameter parameter) {
                try {

                    // On failure every bean goes back into the queue, the counter is lowered and
                    // one delayed trigger is posted per bean.
                    if (parameter.out.resultType != AsyncHttpParameter.Out.RESULT_TYPE_OK) {
                        for (SingleReportBean bean : reportList) {
                            mReportQueue.add(bean);
                            try {
                                reportingNum.decrementAndGet();
                            } catch (Exception e) {
                                SinkLog.w(TAG, e);
                            }
                            checkHandler();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isEnable) {
                                        return;
                                    }
                                    trigReport(false);
                                }
                            }, DELAY_TRIG_REPORT);
                        }
                    } else {
                        // On success the cache is checked by the first bean's id only; when it is
                        // found, every bean of the batch is removed from the cache.
                        boolean cacheReport = mDataPreferences != null && mDataPreferences.contains(reportList.get(0).reportId);
                        if (cacheReport) {
                            for (SingleReportBean sBean : reportList) {
                                mDataPreferences.edit().remove(sBean.reportId).apply();
                            }
                        }
                    }
                } finally {
                    // Lowers the in-flight count for this request on every path, including when
                    // the handling above throws.
                    reportingNum.decrementAndGet();
                }
            }
        };
        DataReport.onDataReport(temReportBean, true);
    }

    /**
     * Linear scan of the queue, called by trigReport when fewer than ten beans wait.
     */
    private boolean hasImmediateEvent() {
        if (mReportQueue != null && mReportQueue.size() > 0) {
            for (SingleReportBean bean : mReportQueue) {
                if (bean.isImmediateEvent) {
                    return true;
                }
            }
        }

        return false;
    }


}
