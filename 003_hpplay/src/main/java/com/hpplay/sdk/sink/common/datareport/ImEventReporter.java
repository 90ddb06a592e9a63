/*
 * Records instant-messaging monitoring events and hands each one to the shared log request queue
 * as a field map under one module name. Connection start and end events carry the server host.
 * Message traces carry a trace id of the form uid_time_counter, which is also added into outgoing
 * JSON and parsed back out of incoming JSON to measure delay. Clock times are corrected by an
 * offset worked out in authSuccess from an authExcute/authSuccess pair. A receiver is traced only
 * after a message carrying that receiver's uid in its trace id has come in through
 * reportImReceive.
 */
package com.hpplay.sdk.sink.common.datareport;

import android.text.TextUtils;

import com.hpplay.common.log.LeLog;
import com.hpplay.common.log.LogRequest;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.cloud.SdkConfigHandler;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.util.SinkLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class ImEventReporter {

    private static final String IM_REPORT_MODULE = "im_t";
    private static final String TAG = "ImEventReporter";

    private static volatile ImEventReporter sInstance;
    /**
     * Counter behind the last part of each trace id, kept as an eight-digit zero-padded string
     * that getTraceSuffix parses, increments and writes back.
     */
    private static volatile String TRACE_SUFFIX = "00000000";
    /**
     * Set by authExcute. authSuccess measures the round trip from it, so authExcute has to run
     * first.
     */
    private static long mAuthTime = 0;
    /**
     * Milliseconds added to the local clock by getCurrentTime. It stays 0 until authSuccess finds
     * a skew larger than one second.
     */
    private static long mNtpOffset = 0;
    /**
     * Sender uids taken from received trace ids. hasMtr reads it, so traced sends go only to peers
     * seen here.
     */
    private Map<String, Boolean> mSourceMtrMap = new HashMap<>();

    public static final int IM_MSG_SEND_SUCCESS = 0;
    public static final int IM_MSG_SEND_FAIL = 1;

    public final static String IM_CONNECT_RATE_KEY = "conn_report_rate";
    public final static String IM_MSG_TRACE_RATE_KEY = "msg_trace_rate";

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

    /**
     * Returns true only when the connect event was queued. It returns false when monitoring is
     * off, the URL is empty or the sampling rate skips it.
     */
    public boolean reportConnect(String imUrl) {
        if (!Feature.isSupportImMonitor() || TextUtils.isEmpty(imUrl)) {
            SinkLog.w(TAG, "reportConnect imUrl:" + imUrl);
            return false;
        }
        if (!isReportIMConnect()) {
            SinkLog.w(TAG, "reportConnect ignore by conn_report_rate ");
            return false;
        }
        final Map<String, String> ops_map = new HashMap<>();
        ops_map.put("EV", "1");
        ops_map.put("SERVER", getHost(imUrl));
        SinkLog.i(TAG, "reportConnect " + ops_map.toString());
        LogRequest.getInstance().addLog(IM_REPORT_MODULE, TAG, 3, ops_map);
        return true;
    }

    /**
     * Unlike reportConnect, the end event is not sampled, so it can be logged without a matching
     * start event.
     */
    public void reportConnectEnd(String imUrl, long duration, int result) {
        if (!Feature.isSupportImMonitor() || TextUtils.isEmpty(imUrl)) {
            SinkLog.i(TAG, "reportConnectEnd imUrl:" + imUrl);
            return;
        }
        final Map<String, String> ops_map = new HashMap<>();
        ops_map.put("EV", "2");
        ops_map.put("SERVER", getHost(imUrl));
        ops_map.put("DELAY", duration + "");
        ops_map.put("RESULT", result + "");
        SinkLog.i(TAG, "reportConnectEnd " + ops_map.toString());
        LogRequest.getInstance().addLog(IM_REPORT_MODULE, TAG, 3, ops_map);
    }

    /**
     * Returns the new trace id, or "" when nothing was logged. Callers can pass the result to
     * addTraceId, which leaves the message unchanged for an empty id.
     */
    public String reportTraceMsg(String recvId, String businessType) {
        if (!Feature.isSupportImMonitor()) {
            return "";
        }
        if (!isReportIMTraceMsg()) {
            SinkLog.w(TAG, "reportTraceMsg ignore by msg_trace_rate ");
            return "";
        }
        if (!hasMtr(recvId)) {
            SinkLog.w(TAG, "reportTraceMsg hasMtr false ");
            return "";
        }
        String traceId = getTraceId();
        if (TextUtils.isEmpty(traceId)) {
            return "";
        }
        final Map<String, String> ops_map = new HashMap<>();
        ops_map.put("EV", "3");
        ops_map.put("PATH", businessType);
        ops_map.put("TRACE_ID", traceId);
        ops_map.put("RECV_UID", recvId);
        SinkLog.i(TAG, "reportTraceMsg " + ops_map.toString());
        LogRequest.getInstance().addLog(IM_REPORT_MODULE, TAG, 3, ops_map);
        return traceId;
    }

    /**
     * The delay is the corrected clock now minus the time part of the id, so it is only meaningful
     * for ids made by getTraceId.
     */
    public void reportTraceMsgEnd(String traceId, String reportId, String businessType, int result) {
        if (!Feature.isSupportImMonitor() || TextUtils.isEmpty(traceId)) {
            return;
        }
        // The start time comes from the id's timestamp, which includes the NTP offset, as does "now"
        // here. Ids that don't parse give a start of 0, so the delay becomes the full
        // epoch time.
        long beginTime = getInstance().getTimeFromeTraceId(traceId);
        long duration = getCurrentTime() - beginTime;
        final Map<String, String> ops_map = new HashMap<>();
        ops_map.put("EV", "4");
        ops_map.put("PATH", businessType);
        ops_map.put("TRACE_ID", traceId);
        ops_map.put("RECV_UID", reportId);
        ops_map.put("DELAY", duration + "");
        ops_map.put("RESULT", result + "");
        SinkLog.i(TAG, "reportTraceMsgEnd " + ops_map.toString());
        LogRequest.getInstance().addLog(IM_REPORT_MODULE, TAG, 3, ops_map);
    }

    /**
     * Reads TRACE_ID from an incoming JSON message. It logs the one-way delay from the sender's
     * timestamp and marks the sender uid so later reportTraceMsg calls to that uid pass hasMtr.
     * Bad JSON is logged and dropped.
     */
    public void reportImReceive(String msg) {
        SinkLog.i(TAG, "reportImReceive msg:" + msg);
        if (!Feature.isSupportImMonitor() || TextUtils.isEmpty(msg)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String muid = jsonObject.optString("TRACE_ID");
            if (TextUtils.isEmpty(muid)) {
                return;
            }
            long oldDate = getTimeFromeTraceId(muid);
            long curDate = getCurrentTime();
            long duration = curDate - oldDate;
            String uid = getUidFromeTraceId(muid);
            if (!TextUtils.isEmpty(uid)) {
                mSourceMtrMap.put(uid, true);
            }
            final Map<String, String> ops_map = new HashMap<>();
            ops_map.put("EV", "5");
            ops_map.put("TRACE_ID", muid);
            ops_map.put("SEND_UID", uid);
            ops_map.put("DELAY", duration + "");
            SinkLog.i(TAG, "reportReceiveMsg " + ops_map.toString());
            LogRequest.getInstance().addLog(IM_REPORT_MODULE, TAG, 3, ops_map);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    private String getHost(String url) {
        if (url.startsWith("http")) {
            try {
                if (url.lastIndexOf(":") > url.indexOf("://") + 3) {
                    return url.substring(url.indexOf("://") + 3, url.lastIndexOf(":"));
                }
                return url.substring(url.indexOf("://") + 3);
            } catch (Exception e) {
                LeLog.w(TAG, e);
            }
        }
        return url;
    }

    private long getCurrentTime() {
        return System.currentTimeMillis() + mNtpOffset;
    }

    /**
     * Marks the local time an auth request starts, for the round-trip estimate in authSuccess.
     */
    public void authExcute() {
        mAuthTime = System.currentTimeMillis();
    }

    /**
     * Sets the clock offset from the server time. Example: with authExcute at 1000, success at
     * 1400 and serverTime 5000, netDelay is 200 and offset = 5000+200-1400 = 3800, which is kept.
     * Offsets within ±1000 ms reset the correction to 0.
     */
    public void authSuccess(long serverTime) {
        long currentTimeMillis = System.currentTimeMillis();
        SinkLog.i(TAG, "authSuccess currentTimeMillis:" + currentTimeMillis + ", serverTime:" + serverTime);
        // Half of the auth round trip is taken as the one-way network delay
        long netDelay = (currentTimeMillis - mAuthTime) / 2L;
        long offset = serverTime + netDelay - currentTimeMillis;
        SinkLog.i(TAG, "authSuccess netDelay:" + netDelay + ", offset:" + offset);
        if (Math.abs(offset) > 1000) {
            mNtpOffset = offset;
        } else {
            mNtpOffset = 0;
        }
    }

    /**
     * Advances the counter by one and wraps it to 0 after 99999999, so the first id after start
     * ends in "00000001". It is called only from the synchronized getTraceId.
     */
    private String getTraceSuffix() {
        int traceIndex = Integer.parseInt(TRACE_SUFFIX) + 1;
        if (traceIndex > 99999999) {
            traceIndex = 0;
        }
        TRACE_SUFFIX = String.format("%08d", traceIndex);
        return TRACE_SUFFIX;
    }

    /**
     * Builds uid_correctedTime_counter. The parsers below split on "_" and require exactly three
     * parts, so a uid that itself contains "_" yields time 0 and an empty uid.
     */
    public synchronized String getTraceId() {
        if (!Feature.isSupportImMonitor()) {
            return "";
        }
        String traceId = Session.getInstance().getUid() + "_" + getCurrentTime() + "_" + getTraceSuffix();
        SinkLog.i(TAG, "getTraceId " + traceId);
        return traceId;
    }

    /**
     * Returns msg unchanged when monitoring is off, the id is empty or msg is not a JSON object.
     * Otherwise it returns the JSON with TRACE_ID set.
     */
    public synchronized String addTraceId(String traceId, String msg) {
        if (!Feature.isSupportImMonitor() || TextUtils.isEmpty(traceId)) {
            return msg;
        }
        try {
            JSONObject jsonObject = new JSONObject(msg);
            jsonObject.put("TRACE_ID", traceId);
            msg = jsonObject.toString();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        SinkLog.d(TAG, "addTraceId end msg: " + msg);
        return msg;
    }

    /**
     * Returns the middle part of a three-part id as a number. It returns 0 for empty ids, ids with
     * another number of parts, or a non-numeric middle part.
     */
    public long getTimeFromeTraceId(String traceId) {
        if (TextUtils.isEmpty(traceId)) {
            SinkLog.w(TAG, "getTimeFromeTraceId id:" + traceId);
            return 0;
        }
        String[] strings = traceId.split("_");
        if (strings != null && strings.length == 3) {
            try {
                return Long.valueOf(strings[1]);
            } catch (Exception e) {
                SinkLog.w(TAG, "getTimeFromeTraceId " + e);
            }
        } else {
            SinkLog.w(TAG, "getTimeFromeTraceId strings is null");
        }
        return 0;
    }

    /**
     * Returns the leading uid part of a three-part trace id, or "" when the id is empty or does
     * not split into exactly three parts.
     */
    private String getUidFromeTraceId(String traceId) {
        if (TextUtils.isEmpty(traceId)) {
            SinkLog.w(TAG, "getTimeFromeTraceId id:" + traceId);
            return "";
        }
        String[] strings = traceId.split("_");
        if (strings != null && strings.length == 3) {
            return strings[0];
        } else {
            SinkLog.w(TAG, "getTimeFromeTraceId strings is null");
            return "";
        }
    }

    /**
     * Returns false for uids that have never been recorded, instead of unboxing a missing value.
     */
    private boolean hasMtr(String uid) {
        if (mSourceMtrMap != null && mSourceMtrMap.get(uid) != null) {
            return mSourceMtrMap.get(uid);
        }
        return false;
    }

    private boolean isReportIMConnect() {
        int rate = SdkConfigHandler.getImMonitorConfigValue(IM_CONNECT_RATE_KEY);
        SinkLog.i(TAG, "isReportIMConnect rate:" + rate);
        return isInRate(rate);
    }

    private boolean isReportIMTraceMsg() {
        int rate = SdkConfigHandler.getImMonitorConfigValue(IM_MSG_TRACE_RATE_KEY);
        SinkLog.i(TAG, "isReportIMTraceMsg rate:" + rate);
        return isInRate(rate);
    }

    /**
     * Treats rate as a percentage. nextInt(100) gives 0–99, so rate 30 passes for results 0–29,
     * about 30% of calls. Rates of 0 or less, or above 100, never pass.
     */
    private boolean isInRate(int rate) {
        if (rate > 0 && rate <= 100) {
            Random src = new Random();
            int result = src.nextInt(100);
            return result >= 0 && result < rate;
        }
        return false;
    }
}
