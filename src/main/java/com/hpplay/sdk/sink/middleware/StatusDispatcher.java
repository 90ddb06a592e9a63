/*
 * Turns receiver playback events into CastInfo callbacks delivered through
 * ServerTaskManager.onCast, and keeps per-cast timing and stop-reason state to fill them in. A
 * start records its time and adds the parameters to a history list. An ad-prepared event and the
 * prepared event derive start-up costs from that time. A stop derives the cast duration from the
 * prepared time, clears the timing entries and reports the matching history entry with its stored
 * reason and detail. Timing values, error details and lag callbacks depend on the sdk_callback
 * preference. Stop reasons are stored per session and rewritten when the session is not the latest
 * one to reach prepared.
 */
package com.hpplay.sdk.sink.middleware;

import android.text.TextUtils;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.custom.ConferenceManager;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.ApiSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 接收端播放状态的分发。
 * 构造 startInfo / stopInfo 等数据结构，通过 ServerTaskManager 回调连接相关信息。
 */
public class StatusDispatcher {
    /**
     * 按会话 ID 记录的播放结束原因与结束详情
     */
    public Map<String, Integer> mStopReasonMap;
    /**
     * Keyed by session ID like mStopReasonMap; getStopDetail reads it when a stop is reported.
     */
    public Map<String, Integer> mStopDetailMap;
    private static StatusDispatcher sInstance;
    private final String TAG = "StatusDispatcher";
    /**
     * Parameters of casts that have started and not yet been reported as stopped; each
     * dispatchStop removes at most one entry.
     */
    private List<OutParameters> mHistoryPlayInfo;
    /**
     * Read by dispatchStop: a value of 100 enables the fallback stop callback when no history
     * entry matches, and the value is always handed to ConferenceManager.stopMirror.
     */
    private int mStopReason;
    private int mStopDetail;
    /**
     * Holds the reason from the latest setStopReason call, in transformed form when a session was
     * given.
     */
    private int mLastStopReason;
    /**
     * PlayStatus of the last session: casting from its first cast until a stop is dispatched.
     */
    private int mLastSessionStatus = PlayStatus.STATUS_IDLE;

    /**
     * 最近一次 onPrepared 的会话 ID
     */
    private String mOnPreparedSession = null;
    //记录播放 key 对应的 起播时间
    private Map<String, Long> mStartPlayInfoKey = new HashMap<>();
    //记录播放 key 对应的 从起播到广告准备完成的耗时
    private Map<String, Long> mADPreparedInfoKey = new HashMap<>();
    //记录播放 key 对应的 onPrepared 时间
    private Map<String, Long> mPreparedPlayInfoKey = new HashMap<>();

    private StatusDispatcher() {
        // ConcurrentHashMap rejects null keys, which is why the stop-reason and stop-detail
        // accessors check session for null before touching these maps.
        mStopReasonMap = new ConcurrentHashMap<>();
        mStopDetailMap = new ConcurrentHashMap<>();
        mHistoryPlayInfo = new ArrayList<>();
    }

    public synchronized static StatusDispatcher getInstance() {
        if (sInstance == null) {
            sInstance = new StatusDispatcher();
        }
        return sInstance;
    }

    /**
     * start 相关回调
     *
     * @param outParameters 播放信息
     */
    public void dispatchStart(OutParameters outParameters) {
        SinkLog.i(TAG, "dispatchStart " + outParameters.getKey());
        // Recorded whether or not callbacks are enabled; dispatchADPrepare and dispatchPrepare
        // measure start-up costs from it, and dispatchStop removes it.
        mStartPlayInfoKey.put(outParameters.getKey(), System.currentTimeMillis());
        mHistoryPlayInfo.add(outParameters);
        CastInfo castInfo = CreateUtils.createCastInfo(outParameters, CastInfo.TYPE_START);
        // ConferenceManager is told about every start, before the start callback is sent.
        ConferenceManager.getInstance().startMirror(outParameters);
        // startInfo is attached only when ApiSupport finds a field of that name and nested type on
        // CastInfo; otherwise the field is left untouched.
        if (ApiSupport.findFiledByName(CastInfo.class, "startInfo", "class com.hpplay.sdk.sink.api.CastInfo$StartInfo")) {
            castInfo.startInfo = new CastInfo.StartInfo();
        }
        ServerTaskManager.getInstance().onCast(0, castInfo);
    }

    /**
     * cast 事件的回调
     *
     * @param parameter 播放信息
     */
    public void dispatchCast(OutParameters parameter) {
        CastInfo castInfo = CreateUtils.createCastInfo(parameter, CastInfo.TYPE_CAST);
        ServerTaskManager.getInstance().onCast(0, castInfo);
    }

    /**
     * 连接结束回调
     *
     * @param cur     结束时的播放信息，按 key 或会话 ID 匹配已记录的起播信息
     */
    public void dispatchStop(OutParameters cur) {
        SinkLog.i(TAG, "dispatchStop " + cur.getKey());
        // Duration from prepared to stop: prepared at 10000 ms and stopped at 25000 ms gives
        // 15000. It stays 0 when callbacks are off or the key never prepared.
        long startRunTime = 0;
        if (canCallback()) {
            Long preparedTime = mPreparedPlayInfoKey.get(cur.getKey());
            if (preparedTime != null) {
                startRunTime = System.currentTimeMillis() - preparedTime;
            }
        }
        // Timing entries for the key are cleared whether or not a history entry matches below.
        mStartPlayInfoKey.remove(cur.getKey());
        mADPreparedInfoKey.remove(cur.getKey());
        mPreparedPlayInfoKey.remove(cur.getKey());
        boolean findStop = false;
        List<OutParameters> removeList = new ArrayList<>();
        for (OutParameters startPlayInfo : mHistoryPlayInfo) {
            if (startPlayInfo == null) {
                continue;
            }
            // A history entry matches on the same key or the same session ID, and TextUtils.equals
            // also treats two null session IDs as equal; the break means only the first match is
            // reported and removed.
            if (TextUtils.equals(startPlayInfo.getKey(), cur.getKey()) || TextUtils.equals(startPlayInfo.sessionID, cur.sessionID)) {
                CastInfo castInfo = CreateUtils.createCastInfo(cur, CastInfo.TYPE_STOP);
                if (ApiSupport.findFiledByName(CastInfo.class, "stopInfo", "class com.hpplay.sdk.sink.api.CastInfo$StopInfo")) {
                    castInfo.stopInfo = new CastInfo.StopInfo();
                    // Looked up by session, so the reason carries -2 or -3 and the detail -1 when
                    // nothing was stored.
                    castInfo.stopInfo.stopReason = getStopReason(cur.sessionID);
                    castInfo.stopInfo.stopDetail = getStopDetail(cur.sessionID);
                }
                castInfo.castDuration = startRunTime;
                ServerTaskManager.getInstance().onCast(0, castInfo);
                findStop = true;
                removeList.add(startPlayInfo);
                break;
            }
        }
        if (mHistoryPlayInfo != null && mHistoryPlayInfo.size() > 0 && removeList.size() > 0) {
            mHistoryPlayInfo.removeAll(removeList);
        }
        // With no matching history entry, a stop callback is still sent, but only when mStopReason
        // is 100, reporting reason 1 with the class-level detail.
        if (!findStop && cur != null) {
            if (mStopReason == 100) {
                CastInfo castInfo = CreateUtils.createCastInfo(cur, CastInfo.TYPE_STOP);
                if (ApiSupport.findFiledByName(CastInfo.class, "stopInfo", "class com.hpplay.sdk.sink.api.CastInfo$StopInfo")) {
                    castInfo.stopInfo = new CastInfo.StopInfo();
                    castInfo.stopInfo.stopReason = 1;
                    castInfo.stopInfo.stopDetail = mStopDetail;
                }
                castInfo.castDuration = startRunTime;
                ServerTaskManager.getInstance().onCast(0, castInfo);
                SinkLog.i(TAG, "dispatchStop empty force close");
            }
        }
        // Runs for every stop, matched or not, and the last session is then marked stopped.
        ConferenceManager.getInstance().stopMirror(cur, mStopReason);
        setLastSessionStatus(PlayStatus.STATUS_STOPPED);
    }

    /**
     * 回调 prepared 事件，并计算起播耗时
     *
     * @param outParameters 播放信息
     */
    public void dispatchPrepare(OutParameters outParameters) {
        SinkLog.i(TAG, "dispatchPrepare " + outParameters.getKey());
        // Only the latest prepared session is kept, so once a newer session prepares, an earlier
        // one that also prepared is treated as unprepared by transformReason.
        mOnPreparedSession = outParameters.sessionID;
        long currentTime = System.currentTimeMillis();
        // Stored even with callbacks off; dispatchStop measures duration from it and dispatchError
        // uses its presence to classify errors.
        mPreparedPlayInfoKey.put(outParameters.getKey(), currentTime);
        CastInfo castInfo = CreateUtils.createCastInfo(outParameters, CastInfo.TYPE_ONPREPARED);
        if (canCallback()) {
            Long adPrepareTime = mADPreparedInfoKey.get(outParameters.getKey());
            // The ad-prepared cost wins over start-to-prepared time: start at 1000 ms, ad prepared
            // at 3000 ms and prepared at 5000 ms give castCost 2000; without the ad entry it would
            // be 4000.
            if (adPrepareTime != null) {
                castInfo.castCost = adPrepareTime;
            } else {
                Long playInfoTime = mStartPlayInfoKey.get(outParameters.getKey());
                if (playInfoTime != null) {
                    castInfo.castCost = currentTime - playInfoTime;
                }
            }
        }
        ServerTaskManager.getInstance().onCast(0, castInfo);
    }

    /**
     * 记录从起播到广告准备完成的耗时
     *
     * @param outParameters 播放信息
     */
    public void dispatchADPrepare(OutParameters outParameters) {
        SinkLog.i(TAG, "dispatchADPrepare " + outParameters.getKey());
        if (canCallback()) {
            Long startTime = mStartPlayInfoKey.get(outParameters.getKey());
            if (startTime != null) {
                long currentTime = System.currentTimeMillis();
                long castTime = currentTime - startTime;
                // Stores an elapsed time rather than a timestamp, so dispatchPrepare can use it
                // directly as castCost.
                mADPreparedInfoKey.put(outParameters.getKey(), castTime);
            }
        }
    }

    public void dispatchError(OutParameters outParameters, String state, String errorcode) {
        CastInfo castInfo = CreateUtils.createCastInfo(outParameters, CastInfo.TYPE_ONERROR);
        if (canCallback()) {
            castInfo.errorInfo = new CastInfo.ErrorInfo();
            castInfo.errorInfo.errorType = state;
            castInfo.errorInfo.errorCode = errorcode;
            // A recorded prepared time marks this as a playback error, otherwise a start error;
            // with callbacks off errorInfo stays unset, but the callback is still sent.
            if (mPreparedPlayInfoKey.containsKey(outParameters.getKey())) {
                castInfo.errorInfo.type = CastInfo.ErrorInfo.PLAY_ERROR;
            } else {
                castInfo.errorInfo.type = CastInfo.ErrorInfo.START_ERROR;
            }
        }
        ServerTaskManager.getInstance().onCast(0, castInfo);
    }

    public void dispatchPlayerLag(OutParameters outParameters) {
        // Unlike errors, lag callbacks are not sent at all when callbacks are off.
        if (canCallback()) {
            CastInfo castInfo = CreateUtils.createCastInfo(outParameters, CastInfo.TYPE_PLAYER_LAG);
            ServerTaskManager.getInstance().onCast(0, castInfo);
        }
    }

    public void setStopReason(String session, int stopReason) {
        SinkLog.i(TAG, "setStopReason reason:" + stopReason + "\n" +
                "session: " + session);
        if (mStopReasonMap != null && session != null) {
            // The transformed value is stored and becomes the last stop reason; with a null
            // session the raw reason still reaches setLastStopReason.
            stopReason = transformReason(session, stopReason);
            mStopReasonMap.put(session, stopReason);
        }
        setLastStopReason(stopReason);
    }

    public int getStopReason(String session) {
        if (mStopReasonMap == null || session == null) {
            SinkLog.w(TAG, "getStopReason mStopReasonMap is null" + "\n" +
                    "session:" + session);
            // -2 means no map or no session and -3 means nothing was stored for the session, while
            // getStopDetail returns -1 for both cases.
            return -2;
        }
        Integer result = mStopReasonMap.get(session);
        if (result == null) {
            SinkLog.w(TAG, "getStopReason reason is null" + "\n" +
                    "session:" + session);
            return -3;
        }
        SinkLog.i(TAG, "getStopReason reason:" + result + ", session:" + session);
        return result;
    }

    public void setStopDetail(String session, int stopDetail) {
        if (mStopDetailMap == null || session == null) {
            return;
        }
        mStopDetailMap.put(session, stopDetail);
    }

    public int getStopDetail(String session) {
        if (mStopDetailMap == null || session == null) {
            SinkLog.e(TAG, "getStopReason mStopDetailMap is null" + "\n" +
                    "session:" + session);
            return -1;
        }
        Integer result = mStopDetailMap.get(session);
        if (result == null) {
            SinkLog.w(TAG, "getStopDetail detail is null" + "\n" +
                    "session:" + session);
            return -1;
        }
        return result;
    }

    public void setLastStopReason(int lastStopReason) {
        mLastStopReason = lastStopReason;
    }

    public int getLastStopReason() {
        return mLastStopReason;
    }

    public void setLastSessionStatus(int status) {
        SinkLog.i(TAG, "setLastSessionStatus " + mLastSessionStatus + " to " + status);
        mLastSessionStatus = status;
    }

    public int getLastSessionStatus() {
        return mLastSessionStatus;
    }

    /**
     * 未经过 onPrepared 的会话，将结束原因映射为对应的扩展值
     *
     * @param session 会话 ID
     * @param reason  原始结束原因
     * @return 转换后的结束原因
     */
    private int transformReason(String session, int reason) {
        // Reasons 1, 2, 3, 101, 102 and 110 map in order to 116 through 121 when the session is
        // not mOnPreparedSession. For example, reason 2 for session B while mOnPreparedSession is
        // A becomes 117. Other reasons, and sessions matching mOnPreparedSession, pass through
        // unchanged.
        switch (reason) {
            case 1:
                if (mOnPreparedSession == null || !mOnPreparedSession.equals(session)) {
                    reason = 116;
                }
                break;
            case 2:
                if (mOnPreparedSession == null || !mOnPreparedSession.equals(session)) {
                    reason = 117;
                }
                break;
            case 3:
                if (mOnPreparedSession == null || !mOnPreparedSession.equals(session)) {
                    reason = 118;
                }
                break;
            case 101:
                if (mOnPreparedSession == null || !mOnPreparedSession.equals(session)) {
                    reason = 119;
                }
                break;
            case 102:
                if (mOnPreparedSession == null || !mOnPreparedSession.equals(session)) {
                    reason = 120;
                }
                break;
            case 110:
                if (mOnPreparedSession == null || !mOnPreparedSession.equals(session)) {
                    reason = 121;
                }
                break;
        }
        SinkLog.i(TAG, "transformReason reason:" + reason + " session :" + session + ", mOnPreparedSession:" + mOnPreparedSession);
        return reason;
    }

    /**
     * 回调开关，由配置项 sdk_callback 控制，默认关闭
     *
     * @return 是否回调
     */
    public boolean canCallback() {
        // Read from Preference on each call, so a change to sdk_callback applies from the next
        // event on.
        return Preference.getInstance().getBoolean("sdk_callback", false);
    }

    /**
     * Clears the singleton without locking; the next getInstance builds a fresh dispatcher with
     * empty maps and history.
     */
    public static void releaseInstance() {
        sInstance = null;
    }
}
