/*
 * Queues analytics events, keeps a copy of each in the batch_report SharedPreferences, and posts
 * them in batches to the report endpoint. Every addTask variant funnels into addTaskImpl, which
 * stamps common fields, enqueues a SingleReportBean under a time-random id and persists it.
 * trigReport then either sends at once or schedules itself 30 seconds later. A send packs ordinary
 * beans into one request and each independent bean into its own request, counting open requests in
 * reportingNum. When the last request finishes, trigReport runs again, and a successful response
 * deletes the sent beans from storage.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class BatchDataReport {
    private static final String TAG = "BatchDataReport";
    private static final int MAX_CACHE_SIZE = 200;
    /**
     * Requests in flight. trigReport sends nothing while this is above zero, and the callback
     * whose decrement reaches zero triggers the next round.
     */
    AtomicInteger reportingNum = new AtomicInteger(0);
    /**
     * Thread-safe queue of pending beans, filled by addTaskImpl and readCacheData and drained only
     * by trigReport.
     */
    private ConcurrentLinkedQueue<SingleReportBean> mReportQueue = new ConcurrentLinkedQueue<SingleReportBean>();
    private String mLeboUserID = "";
    private boolean isEnable = true;

    SharedPreferences mDataPreferences;

    private static volatile BatchDataReport sInstance = null;
    private volatile LBHandler mHandler;
    /**
     * Starts at -1 so the first request body carries batchNum 0. It rises each time a body is
     * built, whether or not the send later succeeds.
     */
    private static AtomicInteger sBatchNum = new AtomicInteger(-1);
    private static String sLaunchID = "";

    public static BatchDataReport getInstance() {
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
     * Without a context no storage is opened, and events then live only in the queue. When
     * reporting is enabled, events cached by an earlier process are reloaded and an immediate send
     * is attempted, which returns early while the app id is empty.
     */
    private BatchDataReport() {
        Session session = Session.getInstance();
        if (session.mContext != null) {
            mDataPreferences = session.mContext.getSharedPreferences("batch_report", Context.MODE_PRIVATE);
        }
        isEnable = Switch.getInstance().isDataReportEnable();
        if (isEnable) {
            readCacheData();
            trigReport(true);
        }
    }


    public void setLeboUserID(String userID) {
        this.mLeboUserID = userID;
    }

    public void updateSwitch() {
        // Only addTaskImpl and trigReport read this flag; beans already queued stay queued when it
        // turns off.
        isEnable = Switch.getInstance().isDataReportEnable();
    }


    /**
     * Every stored value is parsed back into a bean. Values for which formJson returns null are
     * skipped but stay in storage. An exception ends the loop, keeping the beans read so far.
     */
    private void readCacheData() {
        if (mDataPreferences != null) {
            Map<String, ?> allCacheContent = mDataPreferences.getAll();
            if (allCacheContent != null && allCacheContent.size() > 0) {
                try {
                    Set<String> keySet = allCacheContent.keySet();
                    for (String key : keySet) {
                        Object value = allCacheContent.get(key);
                        if (value == null) {
                            continue;
                        }
                        SingleReportBean bean = SingleReportBean.formJson(value.toString());
                        if (bean != null) {
                            this.mReportQueue.add(bean);
                        }
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
    }


    /**
     * Each overload fixes a path (default /meeting) and three flags: add auth_session_id, send at
     * once, and send alone in its own request.
     */
    public void addTask(Map<String, String> content) {
        addTaskImpl("/meeting", content, false, false, false);
    }

    public void addTask(String path, Map<String, String> content) {
        addTaskImpl(path, content, false, false, false);
    }

    public void addTask(Map<String, String> content, boolean authSessionIDNeeded) {
        addTaskImpl("/meeting", content, authSessionIDNeeded, false, false);
    }

    public void addImmediatelyTask(Map<String, String> content) {
        addTaskImpl("/meeting", content, false, true, false);
    }

    public void addIndependentTask(Map<String, String> content, boolean authSessionIDNeeded) {
        addTaskImpl("/meeting", content, authSessionIDNeeded, false, true);
    }

    public void addImmediatelyTask(String path, Map<String, String> content) {
        addTaskImpl(path, content, false, true, false);
    }

    public void addIndependentTask(String path, Map<String, String> content) {
        addTaskImpl(path, content, false, false, true);
    }


    private void addTaskImpl(String path, Map<String, String> content, boolean authSessionIDNeeded, boolean isImmediateEvent, boolean reportIndependent) {
        // While disabled the event is dropped, neither queued nor stored.
        if (!isEnable) {
            return;
        }
        if (authSessionIDNeeded) {
            // These puts write into the caller's map, so a map that is reused keeps the added
            // keys.
            content.put("auth_session_id", DataReportShare.getInstance().getAuthSession(false));
        }

        content.put("request_path", path);
        content.put("lts", String.valueOf(System.currentTimeMillis()));
        content.put("network_type", "" + NetworkUtils.getNetType(Utils.getApplication()));
        content.put("vip_type", "" + RightsManager.getSingleInstance().getSinkVipType());
        JSONObject report = convertMapToJson(content);
        if (report == null) {
            return;
        }
        // Key is the enqueue millis, a dash and a random double, for example 12345-0.42.
        // removeOutCache sorts keys by the part before the first dash.
        String reportId = System.currentTimeMillis() + "-" + Math.random();
        String json = report.toString();
        SingleReportBean bean = new SingleReportBean();
        bean.content = json;
        bean.reportId = reportId;
        bean.isImmediateEvent = isImmediateEvent;
        bean.reportIndependent = reportIndependent;

        // Queued before trigReport below, so a send started by this call can include it.
        mReportQueue.offer(bean);

        if (mDataPreferences != null) {
            try {
                // Only one prune runs at a time. While one is running, entries are added without a
                // size check, so storage can briefly hold more than 200.
                if (!isRemovingCache) {
                    Map<String, ?> allCacheContent = mDataPreferences.getAll();
                    if (allCacheContent != null && allCacheContent.size() >= MAX_CACHE_SIZE) {
                        removeOutCache(allCacheContent);
                    }
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            // The bean is stored regardless of pruning and stays there until a successful send
            // removes it by reportId.
            mDataPreferences.edit().putString(reportId, bean.toJson()).apply();
        }
        trigReport(isImmediateEvent);
    }

    boolean isRemovingCache = false;

    /**
     * Runs on an AsyncManager thread. It sorts the snapshot's keys by their millisecond prefix,
     * then removes keys from the newest end while i > size - 20; with 200 keys that is indexes 199
     * down to 181. The flag is cleared in finally, so an exception does not block later pruning.
     */
    private void removeOutCache(final Map<String, ?> allCacheContent) {
        isRemovingCache = true;
        AsyncManager.getInstance().exeRunnable("rmCth", new Runnable() {
            @Override
            public void run() {
                try {
                    Set<String> keySet = allCacheContent.keySet();
                    ArrayList<String> outList = new ArrayList<>(keySet);
                    Collections.sort(outList, new Comparator<String>() {
                        @Override
                        public int compare(String lhs, String rhs) {
                            Long lhsPrefix = Long.parseLong(lhs.split("-")[0]);
                            Long rhsPrefix = Long.parseLong(rhs.split("-")[0]);
                            return (int) (lhsPrefix - rhsPrefix);
                        }
                    });

                    //删除时间最新的缓存数据
                    for (int i = keySet.size() - 1; i > keySet.size() - 20; i--) {
                        String asyOutKey = outList.get(i);
                        mDataPreferences.edit().remove(asyOutKey).apply();
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                } finally {
                    isRemovingCache = false;
                }
            }
        }, null);
    }

    /**
     * Null values become empty strings, and a null map gives an empty object. Returns null only if
     * put throws, and addTaskImpl then drops the event.
     */
    private JSONObject convertMapToJson(Map<String, String> headData) {
        try {
            JSONObject json = new JSONObject();
            if (headData != null) {

                Set<String> keys = headData.keySet();
                for (String key : keys) {
                    String value = headData.get(key);
                    if (value == null) {
                        value = "";
                    }
                    json.put(key, value);
                }
            }
            return json;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    /**
     * Device and session fields shared by every event in a batch. lbid falls back to the VUUID
     * when no user id was set. On any exception it returns null, and putting null into the report
     * leaves the header key out.
     */
    private JSONObject generateHeader() {
        try {
            Session session = Session.getInstance();
            JSONObject header = new JSONObject();
            header.put("a", "1001");
            header.put("rav", String.valueOf(Utils.getVersionCode(session.mContext)));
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
            header.put("os_version", Build.VERSION.SDK_INT + "");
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
     * limitSize is the number of beans passed in, even if some content fails to parse and is left
     * out of body. An error in the outer build returns an empty string, which doReport still
     * sends.
     */
    private String generateReportContent(List<SingleReportBean> reportList) {
        try {
            JSONObject report = new JSONObject();
            report.put("v", "2.2");
            report.put("launchId", DataReportShare.getInstance().getLaunchId());
            report.put("batchNum", sBatchNum.incrementAndGet());
            report.put("limitSize", reportList.size());
            report.put("header", generateHeader());
            JSONArray body = new JSONArray();
            for (SingleReportBean bean : reportList) {
                try {
                    body.put(new JSONObject(bean.content));
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            report.put("body", body);
            return report.toString();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return "";
        }

    }

    private static final int DELAY_TRIG_REPORT = 30000;

    /**
     * Synchronized so concurrent callers cannot both pass the in-flight check and drain the queue
     * twice. Nothing happens without an app id, while disabled, with an empty queue, or while
     * requests are in flight.
     */
    final synchronized void trigReport(boolean sendImmediately) {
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
        if (reportingNum.get() > 0) { // 有正在上报的任务，则任务完成后会再次触发
            return;
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(mDelayReportRunnable);
        }

        // Sends now when asked to, when 10 or more beans are queued, or when any queued bean is
        // immediate. Otherwise the delayed runnable is reposted, so a stream of small adds keeps
        // pushing the send back by another 30 seconds.
        if (sendImmediately || mReportQueue.size() >= 10 || hasImmediateEvent()) {
            reportingNum.set(0);
            List<SingleReportBean> reportList = new ArrayList<>();
            List<SingleReportBean> independentReportList = new ArrayList<>();

            //普通上报和独立上报分别组装--开始
            while (reportList.size() < 10 || independentReportList.size() < 5) {
                SingleReportBean bean = mReportQueue.poll();
                if (bean == null) {
                    break;
                }
                if (bean.reportIndependent) { // 独立上报
                    independentReportList.add(bean);
                } else {
                    reportList.add(bean);
                }

            }
            //普通上报和独立上报分别组装--结束

            //普通上报开始
            if (reportList.size() > 0) {
                // One request carries all ordinary beans. The independent ones add their count
                // next, so with 3 independent beans the counter reaches 4.
                reportingNum.set(1);
                doReport(reportList);
            }
            //普通上报结束
            //独立上报，每个上报一个数据包
            reportingNum.getAndAdd(independentReportList.size());
            for (SingleReportBean bean : independentReportList) {
                List<SingleReportBean> singleReport = new ArrayList<>(1);
                singleReport.add(bean);
                doReport(singleReport);
            }
        } else {
            checkHandler();
            mHandler.postDelayed(mDelayReportRunnable, DELAY_TRIG_REPORT);
        }
    }

    /**
     * After the delay, sends whatever is queued regardless of count.
     */
    private Runnable mDelayReportRunnable = new Runnable() {
        @Override
        public void run() {
            //尝试延迟触发一个上传
            trigReport(true);
        }
    };

    /**
     * The handler is created only when a delayed send is first needed.
     */
    private void checkHandler() {
        SinkLog.i(TAG, "checkHandler");
        if (mHandler == null) {
            mHandler = new LBHandler("BatchDataReport", null);
            SinkLog.i(TAG, "checkHandler,create handler");
        }
    }

    /**
     * Builds one request with 10-second connect and read timeouts, using the app id in the query,
     * and hands it to DataReport.
     */
    private void doReport(final List<SingleReportBean> list) {
        final String requestContent = generateReportContent(list);
        ReportBean bean = new ReportBean();
        AsyncHttpParameter asyncHttpParameter = new AsyncHttpParameter(CloudAPI.sReportWR + "v=2.2&sc=" + Session.getInstance().mAppId, requestContent);
        asyncHttpParameter.in.requestMethod = 1;
        asyncHttpParameter.in.connectTimeout = 10 * 1000;
        asyncHttpParameter.in.readTimeout = 10 * 1000;
        bean.httpParameter = asyncHttpParameter;
        bean.listener = new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter asyPar) {
                // Decremented first on every outcome, so a cancelled or failed request still lets
                // the next batch start. Failed beans are not requeued in this process and remain
                // only in storage until the next construction reloads them.
                if (reportingNum.decrementAndGet() <= 0) {
                    trigReport(false);
                }
                AsyncHttpParameter temp = asyPar;
                if (temp.out == null) {
                    return;
                }
                if (temp.out.resultType == 2) {
                    return;
                }
                // Only resultType 0 deletes the sent ids. Removal goes by reportId, so entries
                // added since the send are kept.
                if (temp.out.resultType == 0) {
                    for (SingleReportBean bean : list) {
                        if (mDataPreferences != null) {
                            try {
                                mDataPreferences.edit().remove(bean.reportId).apply();
                            } catch (Exception e) {
                                SinkLog.w(TAG, e);
                            }
                        }

                    }
                    if (mDataPreferences != null) {
                        try {
                            mDataPreferences.edit().commit();
                        } catch (Exception e) {
                            SinkLog.w(TAG, e);
                        }
                    }
                }
            }
        };
        DataReport.onDataReport(bean, true);
    }


    /**
     * Scans the whole queue and stops at the first immediate bean.
     */
    private boolean hasImmediateEvent() {
        boolean hasImmediate = false;
        if (mReportQueue != null && mReportQueue.size() > 0) {
            for (SingleReportBean bean : mReportQueue) {
                if (bean.isImmediateEvent) {
                    hasImmediate = true;
                    break;
                }
            }
        }
        return hasImmediate;
    }

}
