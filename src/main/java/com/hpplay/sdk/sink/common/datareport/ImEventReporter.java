/*
 * Reports instant-messaging monitoring events to the log-request pipeline under module "im_t",
 * each tagged with an EV code: 1 connect start, 2 connect end, 3 message sent, 4 send finished, 5
 * message received. Every report is skipped when Feature.isSupportImMonitor() is off, and connect
 * and send-start reports are also sampled by percentage rates from SDKConfig. Trace ids have the
 * form uid_time_suffix, where time comes from a clock corrected by the offset that authSuccess
 * computes; authExcute must be called first to stamp the request start. A send is traced only to a
 * source id whose own traced message was received earlier through reportImReceive.
 */
package com.hpplay.sdk.sink.common.datareport;

import android.text.TextUtils;

import com.hpplay.common.log.LeLog;
import com.hpplay.common.log.LogRequest;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.cloud.SDKConfig;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.util.SinkLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class ImEventReporter {
    private static final String TAG = "ImEventReporter";
    private static final String IM_REPORT_MODULE = "im_t";
    private static volatile ImEventReporter sInstance;

    public static final String IM_CONNECT_RATE_KEY = "conn_report_rate";
    public static final String IM_MSG_TRACE_RATE_KEY = "msg_trace_rate";
    public static final int IM_MSG_SEND_FAIL = -1;
    public static final int IM_MSG_SEND_SUCCESS = 0;

    /**
     * Source ids seen as senders of traced incoming messages. Entries are only ever set to true,
     * in reportImReceive, and hasMtr reads them to decide whether outgoing messages to that id are
     * traced.
     */
    private Map<String, Boolean> mSourceMtrMap = new HashMap<>();
    /**
     * Milliseconds added to the local clock to approximate server time; it stays 0 until
     * authSuccess accepts a measured offset.
     */
    private static long mNtpOffset = 0;
    /**
     * Local time stamped by authExcute when auth starts; authSuccess halves the time elapsed since
     * then to get the one-way network delay.
     */
    private static long mAuthTime = 0;
    /**
     * authSuccess discards offsets of 1 s or less, or of one day (86,400,000 ms) or more, and
     * resets the offset to 0.
     */
    private static final long MAX_NTP_OFFSET = 24 * 60 * 60 * 1000;
    private static final long MIN_NTP_OFFSET = 1000;

    /**
     * Last issued eight-digit counter, advanced only from inside the synchronized getTraceId.
     */
    private static volatile String TRACE_SUFFIX = "00000000";

    public static ImEventReporter getInstance() {
        if (sInstance == null) {
            synchronized (ImEventReporter.class) {
                if (sInstance == null) {
                    sInstance = new ImEventReporter();
                }
            }
        }
        return sInstance;
    }

    public boolean reportConnect(String currentIMServer) {
        if (!Feature.isSupportImMonitor() || TextUtils.isEmpty(currentIMServer)) {
            SinkLog.i(TAG, "reportConnect imUrl:" + currentIMServer);
            return false;
        }
        // Sampling: with a configured rate of 30, about 30% of connects are reported. A false
        // return means nothing was logged.
        if (!isReportIMConnect()) {
            SinkLog.i(TAG, "reportConnect ignore by " + IM_CONNECT_RATE_KEY + " ");
            return false;
        }
        Map<String, String> params = new HashMap<>();
        params.put("EV", "1");
        params.put("SERVER", getHost(currentIMServer));
        SinkLog.i(TAG, "reportConnect " + params.toString());
        LogRequest.getInstance().addLog(IM_REPORT_MODULE, TAG, 3, params);
        return true;
    }

    /**
     * Unlike reportConnect, this is not sampled. It reports whenever monitoring is on and a server
     * is given, passing delay and result through unchanged.
     */
    public void reportConnectEnd(String currentIMServer, long delayMs, int result) {
        if (!Feature.isSupportImMonitor() || TextUtils.isEmpty(currentIMServer)) {
            SinkLog.i(TAG, "reportConnectEnd imUrl:" + currentIMServer);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("EV", "2");
        params.put("SERVER", getHost(currentIMServer));
        params.put("DELAY", "" + delayMs);
        params.put("RESULT", "" + result);
        SinkLog.i(TAG, "reportConnectEnd " + params.toString());
        LogRequest.getInstance().addLog(IM_REPORT_MODULE, TAG, 3, params);
    }

    /**
     * Returns the new trace id when a send-start event (EV 3) was logged, otherwise an empty
     * string. After the feature flag it checks the sampling rate, then whether sourceId has sent a
     * traced message, then whether an id could be made.
     */
    public String reportTraceMsg(String sourceId, String msgType) {
        if (!Feature.isSupportImMonitor()) {
            return "";
        }
        if (!isReportIMTraceMsg()) {
            SinkLog.w(TAG, "reportTraceMsg ignore by " + IM_MSG_TRACE_RATE_KEY + " ");
            return "";
        }
        if (!hasMtr(sourceId)) {
            SinkLog.w(TAG, "reportTraceMsg hasMtr false ");
            return "";
        }
        String traceId = getTraceId();
        if (TextUtils.isEmpty(traceId)) {
            return "";
        }
        Map<String, String> params = new HashMap<>();
        params.put("EV", "3");
        params.put("PATH", msgType);
        params.put("TRACE_ID", traceId);
        params.put("RECV_UID", sourceId);
        SinkLog.i(TAG, "reportTraceMsg " + params.toString());
        LogRequest.getInstance().addLog(IM_REPORT_MODULE, TAG, 3, params);
        return traceId;
    }

    public void reportTraceMsgEnd(String traceId, String sourceId, String msgType, int result) {
        if (!Feature.isSupportImMonitor() || TextUtils.isEmpty(traceId)) {
            return;
        }
        // Delay is measured against the time embedded in the id. A malformed id yields time 0,
        // which makes the delay the whole corrected epoch time.
        long time = getInstance().getTimeFromeTraceId(traceId);
        long delay = getCurrentTime() - time;
        Map<String, String> params = new HashMap<>();
        params.put("EV", "4");
        params.put("PATH", msgType);
        params.put("TRACE_ID", traceId);
        params.put("RECV_UID", sourceId);
        params.put("DELAY", "" + delay);
        params.put("RESULT", "" + result);
        SinkLog.i(TAG, "reportTraceMsgEnd " + params.toString());
        LogRequest.getInstance().addLog(IM_REPORT_MODULE, TAG, 3, params);
    }

    /**
     * Reads TRACE_ID from an incoming JSON message. Messages without it, or text that is not valid
     * JSON (caught below), produce no event.
     */
    public void reportImReceive(String msg) {
        SinkLog.i(TAG, "reportImReceive msg:" + msg);
        if (!Feature.isSupportImMonitor() || TextUtils.isEmpty(msg)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String traceId = jsonObject.optString("TRACE_ID");
            if (TextUtils.isEmpty(traceId)) {
                return;
            }
            // Cross-device latency: local corrected time minus the sender's corrected time taken
            // from the id, so the result depends on both sides' offsets.
            long time = getTimeFromeTraceId(traceId);
            long delay = getCurrentTime() - time;
            String sendUid = getUidFromeTraceId(traceId);
            // Marking the sender makes hasMtr true, so later sends to this uid get traced.
            if (!TextUtils.isEmpty(sendUid)) {
                mSourceMtrMap.put(sendUid, true);
            }
            Map<String, String> params = new HashMap<>();
            params.put("EV", "5");
            params.put("TRACE_ID", traceId);
            params.put("SEND_UID", sendUid);
            params.put("DELAY", "" + delay);
            SinkLog.i(TAG, "reportReceiveMsg " + params.toString());
            LogRequest.getInstance().addLog(IM_REPORT_MODULE, TAG, 3, params);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    private String getHost(String endpoint) {
        if (endpoint.startsWith("http")) {
            try {
                // 1. 首先查找最后一个":"的位置，这行代码应该是判断是否有端口号
                if (endpoint.lastIndexOf(":") > endpoint.indexOf("://") + 3) {
                    // 2. 同时存在协议头://和端口号:
                    return endpoint.substring(endpoint.indexOf("://") + 3, endpoint.lastIndexOf(":"));
                } else {
                    // 3. 只存在协议头://，没有端口号
                    return endpoint.substring(endpoint.indexOf("://") + 3);
                }
            } catch (Exception e) {
                LeLog.w(TAG, e);
            }
        }
        return endpoint;
    }

    private long getCurrentTime() {
        return System.currentTimeMillis() + mNtpOffset;
    }

    public void authExcute() {
        mAuthTime = System.currentTimeMillis();
    }

    /**
     * Estimates the clock offset by assuming the server stamped serverTime halfway through the
     * round trip. Example: authExcute at 1000, success at 1200 and serverTime 5000 give a delay of
     * 100 and an offset of 5000+100-1200 = 3900, which is applied. If authExcute never ran,
     * mAuthTime is 0 and the delay becomes half the epoch time.
     */
    public void authSuccess(long serverTime) {
        long currentTime = System.currentTimeMillis();
        SinkLog.i(TAG, "authSuccess currentTimeMillis:" + currentTime + ", serverTime:" + serverTime);
        long delayTime = (currentTime - mAuthTime) / 2;
        long offset = serverTime + delayTime - currentTime;
        if (Math.abs(offset) > MIN_NTP_OFFSET && Math.abs(offset) < MAX_NTP_OFFSET) {
            mNtpOffset = offset;
        } else {
            mNtpOffset = 0;
        }
        SinkLog.i(TAG, "authSuccess netDelay:" + delayTime + ", offset:" + offset + ", mNtpOffset:" + mNtpOffset);
        LogRequest.getInstance().setNtpOffset(mNtpOffset);
    }

    /**
     * Increments the counter, wraps from 99999999 back to 0, and zero-pads the result to eight
     * digits. Starting from "00000000", the first id gets "00000001".
     */
    private String getTraceSuffix() {
        int suffix = Integer.parseInt(TRACE_SUFFIX);
        suffix = (suffix + 1) > 99999999 ? 0 : (suffix + 1);
        TRACE_SUFFIX = String.format("%08d", suffix);
        return TRACE_SUFFIX;
    }

    /**
     * Synchronized so that concurrent callers cannot read and advance the suffix counter at the
     * same time. This keeps suffixes distinct for ids made within the same millisecond.
     */
    public synchronized String getTraceId() {
        if (!Feature.isSupportImMonitor()) {
            return "";
        }
        String id = Session.getInstance().getUid() + "_" + getCurrentTime() + "_" + getTraceSuffix();
        SinkLog.i(TAG, "getTraceId " + id + ", currentTime:" + System.currentTimeMillis() + ", mNtpOffset:" + mNtpOffset);
        return id;
    }

    /**
     * Returns content unchanged when monitoring is off, the id is empty, or content is not a JSON
     * object. Otherwise it adds or replaces the object's TRACE_ID field.
     */
    public synchronized String addTraceId(String id, String content) {
        if (!Feature.isSupportImMonitor() || TextUtils.isEmpty(id)) {
            return content;
        }
        try {
            JSONObject object = new JSONObject(content);
            object.put("TRACE_ID", id);
            content = object.toString();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        SinkLog.d(TAG, "addTraceId end msg: " + content);
        return content;
    }

    // Trace id：sourceId_currentTimeMillis_suffix
    public long getTimeFromeTraceId(String id) {
        if (TextUtils.isEmpty(id)) {
            SinkLog.w(TAG, "getTimeFromeTraceId id:" + id);
            return 0L;
        }
        long time = 0;
        String[] strings = id.split("_");
        // The id must split into exactly three parts, so a uid containing an underscore makes this
        // return 0.
        if (strings == null || strings.length != 3) {
            SinkLog.w(TAG, "getTimeFromeTraceId strings is null");
            return time;
        }
        try {
            time = Long.valueOf(strings[1]);
        } catch (Exception e) {
            SinkLog.w(TAG, "getTimeFromeTraceId " + e);
        }
        return time;
    }

    // Trace id：sourceId_currentTimeMillis_suffix
    private String getUidFromeTraceId(String id) {
        if (TextUtils.isEmpty(id)) {
            SinkLog.w(TAG, "getTimeFromeTraceId id:" + id);
            return "";
        }
        String uid = "";
        String[] strings = id.split("_");
        // Same three-part rule as getTimeFromeTraceId; any other shape yields an empty uid.
        if (strings == null || strings.length != 3) {
            SinkLog.w(TAG, "getTimeFromeTraceId strings is null");
            return uid;
        }
        uid = strings[0];
        return uid;
    }

    private boolean hasMtr(String uid) {
        // Unknown or null uids count as false.
        if (mSourceMtrMap != null && mSourceMtrMap.get(uid) != null) {
            return mSourceMtrMap.get(uid);
        }
        return false;
    }

    private boolean isReportIMConnect() {
        int rate = SDKConfig.getIMReportRate(IM_CONNECT_RATE_KEY);
        SinkLog.i(TAG, "isReportIMConnect rate:" + rate);
        if (isInRate(rate)) {
            return true;
        }
        return false;
    }

    private boolean isReportIMTraceMsg() {
        int rate = SDKConfig.getIMReportRate(IM_MSG_TRACE_RATE_KEY);
        SinkLog.i(TAG, "isReportIMTraceMsg rate:" + rate);
        if (isInRate(rate)) {
            return true;
        }
        return false;
    }

    /**
     * rate is a percentage, and values outside 1..100 turn reporting off. nextInt(100) yields
     * 0..99, so a rate of 100 always reports and a rate of 1 reports about once in a hundred
     * calls.
     */
    private boolean isInRate(int rate) {
        if (rate <= 0 || rate > 100) {//客户端开关退出
            return false;
        }
        Random random = new Random();
        int ranNum = random.nextInt(100);
        if (ranNum >= 0 && ranNum < rate) {
            return true;
        } else {
            return false;
        }
    }
}
