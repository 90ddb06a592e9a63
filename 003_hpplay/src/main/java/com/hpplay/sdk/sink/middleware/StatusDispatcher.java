/*
 * A process-wide singleton that turns cast lifecycle events (start, update, prepare, ad prepare,
 * playing, error, stop) into CastInfo reports passed to ServerTaskManager.onCast. Timestamps
 * recorded at start, ad prepare and prepare are kept per parameters key and used to fill castCost
 * and castDuration, and stop clears them. Stop reasons and details are kept per session ID and
 * read back when a stop is reported. The calls are expected in the order dispatchStart, optional
 * dispatchAdPrepare, dispatchPrepare, then dispatchStop, with setStopReason before dispatchStop.
 * Timing and error details are added only when the "sdk_callback" preference is true.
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

public class StatusDispatcher {
    private final String tag = "StatusDispatcher";
    private static StatusDispatcher instance;
    private int status;
    private int stopDetail;
    private int reason;
    /**
     * Keyed by session ID. ConcurrentHashMap throws on a null key, which is why each setter and
     * getter checks sessionID for null first.
     */
    public Map<String, Integer> stopReasonMap = new ConcurrentHashMap<>();
    public Map<String, Integer> stopDetailMap = new ConcurrentHashMap<>();
    /**
     * Parameters that got a start report; dispatchStop looks here to decide between a matched stop
     * and the forced one, then removes the match.
     */
    private List<OutParameters> dispatchedParams = new ArrayList<>();
    /**
     * Only one prepared session is remembered, so preparing a second session makes transformReason
     * treat the first as unprepared.
     */
    private String preparedSession = null;
    /**
     * Start time in milliseconds per parameters key (not session ID), the base for castCost when
     * no ad cost exists.
     */
    private Map<String, Long> startTimes = new HashMap<>();
    /**
     * Milliseconds from start to ad prepare per key; when present it takes priority as castCost.
     */
    private Map<String, Long> adCosts = new HashMap<>();
    /**
     * Prepare time per key; it is the base for castDuration and tells dispatchError whether
     * playback had begun.
     */
    private Map<String, Long> prepareTimes = new HashMap<>();

    private StatusDispatcher() {
    }

    /**
     * Created lazily under the class lock; reset() drops the instance so the next call builds one
     * with empty maps.
     */
    public static synchronized StatusDispatcher getInstance() {
        if (instance == null) {
            instance = new StatusDispatcher();
        }
        return instance;
    }

    public void dispatchStart(OutParameters parameters) {
        SinkLog.i(tag, "dispatchStart " + parameters.getKey());
        // Recorded before the report so dispatchAdPrepare and dispatchPrepare can measure from
        // this moment.
        startTimes.put(parameters.getKey(), System.currentTimeMillis());
        dispatchedParams.add(parameters);
        CastInfo castInfo = CreateUtils.createCastInfo(parameters, 100);

        ConferenceManager.getInstance().startMirror(parameters);
        // Reflection check: startInfo is set only when CastInfo declares that field with the
        // StartInfo type, so the code still runs against a CastInfo without it.
        if (ApiSupport.findFiledByName(CastInfo.class,
            "startInfo", "class com.hpplay.sdk.sink.api.CastInfo$StartInfo"
        )) {
            castInfo.startInfo = new CastInfo.StartInfo();
        }
        ServerTaskManager.getInstance().onCast(0, castInfo);
    }

    public void dispatchCastUpdate(OutParameters parameters) {
        CastInfo castInfo = CreateUtils.createCastInfo(parameters, 101);
        ServerTaskManager.getInstance().onCast(0, castInfo);
    }

    public void dispatchStop(OutParameters parameters) {
        SinkLog.i(tag, "dispatchStop " + parameters.getKey());
        long duration = 0;
        // Duration counts from prepare, not start: prepared at 10,000 ms and stopped at 70,000 ms
        // gives 60,000. It stays 0 if the preference is off or the key was never prepared.
        if (isSdkCallback()) {
            Long preparedTime = prepareTimes.get(parameters.getKey());
            if (preparedTime != null) {
                duration = System.currentTimeMillis() - preparedTime;
            }
        }
        // Timing entries go before reporting, so a key reused later starts with no stale times.
        startTimes.remove(parameters.getKey());
        adCosts.remove(parameters.getKey());
        prepareTimes.remove(parameters.getKey());
        boolean find = false;
        OutParameters temp2 = null;
        for (OutParameters temp : dispatchedParams) {
            if (temp == null) continue;
            // A match on either key or session ID is enough; only the first match is reported
            // because of the break.
            if (TextUtils.equals(temp.getKey(), parameters.getKey()) || TextUtils.equals(temp.sessionID, parameters.sessionID)) {
                CastInfo castInfo = CreateUtils.createCastInfo(parameters, 102);
                if (ApiSupport.findFiledByName(
                    CastInfo.class,
                    "stopInfo",
                    "class com.hpplay.sdk.sink.api.CastInfo$StopInfo")
                ) {
                    castInfo.stopInfo = new CastInfo.StopInfo();
                    // Yields -3 when no reason was set for this session and -2 when sessionID is
                    // null.
                    castInfo.stopInfo.stopReason = getStopReason(parameters.sessionID);
                    castInfo.stopInfo.stopDetail = getStopDetail(parameters.sessionID);
                }
                castInfo.castDuration = duration;
                ServerTaskManager.getInstance().onCast(0, castInfo);
                find = true;
                temp2 = temp;
                break;
            }
        }
        // Removal happens after the loop because removing from the list inside the for-each would
        // throw ConcurrentModificationException.
        List<OutParameters> temp = new ArrayList<>();
        if (temp2 != null) {
            temp.add(temp2);
        }
        if (dispatchedParams != null && dispatchedParams.size() > 0) {
            if (temp != null && temp.size() > 0) {
                dispatchedParams.removeAll(temp);
            }
        }
        // When no start record matched but status equals 100, a stop report is still sent, with
        // reason fixed at 1 instead of the stored one.
        if (!find && parameters != null && status == 100) {
            CastInfo removedInfo = CreateUtils.createCastInfo(parameters, 102);
            if (ApiSupport.findFiledByName(
                CastInfo.class,
                "stopInfo",
                "class com.hpplay.sdk.sink.api.CastInfo$StopInfo")
            ) {
                removedInfo.stopInfo = new CastInfo.StopInfo();
                removedInfo.stopInfo.stopReason = 1;
                removedInfo.stopInfo.stopDetail = getStopDetail(parameters.sessionID);
            }
            removedInfo.castDuration = duration;
            ServerTaskManager.getInstance().onCast(0, removedInfo);
            SinkLog.i(tag, "dispatchStop empty force close");
        }
        // ConferenceManager is told about the stop whether or not a start record matched.
        ConferenceManager.getInstance().stopMirror(parameters, status);
    }

    public void dispatchPrepare(OutParameters parameters) {
        SinkLog.i(tag, "dispatchPrepare " + parameters.getKey());
        preparedSession = parameters.sessionID;
        long prepareTime = System.currentTimeMillis();
        prepareTimes.put(parameters.getKey(), prepareTime);
        CastInfo castInfo = CreateUtils.createCastInfo(parameters, 104);
        // castCost prefers the ad cost; otherwise start at 1,000 ms and prepare at 3,500 ms give
        // 2,500.
        if (isSdkCallback()) {
            Long adCost = adCosts.get(parameters.getKey());
            if (adCost != null) {
                castInfo.castCost = adCost;
            } else {
                Long startTime = startTimes.get(parameters.getKey());
                if (startTime != null) {
                    castInfo.castCost = prepareTime - startTime;
                }
            }
        }
        ServerTaskManager.getInstance().onCast(0, castInfo);
    }

    /**
     * The stored value replaces the start-to-prepare measure in dispatchPrepare, so this must run
     * before that call to count.
     */
    public void dispatchAdPrepare(OutParameters parameters) {
        SinkLog.i(tag, "dispatchADPrepare " + parameters.getKey());
        if (isSdkCallback()) {
            Long startTime = startTimes.get(parameters.getKey());
            if (startTime != null) {
                long adCost = System.currentTimeMillis() - startTime;
                adCosts.put(parameters.getKey(), adCost);
            }
        }
    }

    public void dispatchError(OutParameters parameters, String errorType, String errorCode) {
        CastInfo castInfo = CreateUtils.createCastInfo(parameters, 107);
        if (isSdkCallback()) {
            castInfo.errorInfo = new CastInfo.ErrorInfo();
            castInfo.errorInfo.errorType = errorType;
            castInfo.errorInfo.errorCode = errorCode;
            // A prepare time still held for the key marks a play error; because dispatchStop
            // removes it, an error after a stop reads as a start error.
            if (prepareTimes.containsKey(parameters.getKey())) {
                castInfo.errorInfo.type = CastInfo.ErrorInfo.PLAY_ERROR;
            } else {
                castInfo.errorInfo.type = CastInfo.ErrorInfo.START_ERROR;
            }
        }
        ServerTaskManager.getInstance().onCast(0, castInfo);
    }

    /**
     * Unlike the other events, no report at all is sent while the preference is off.
     */
    public void dispatchPlaying(OutParameters parameters) {
        if (isSdkCallback()) {
            CastInfo castInfo = CreateUtils.createCastInfo(parameters, 109);
            ServerTaskManager.getInstance().onCast(0, castInfo);
        }
    }

    public void setStopReason(String sessionID, int reason) {
        SinkLog.i(tag, "setStopReason reason:" + reason + "\nsession: " + sessionID);
        if (stopReasonMap != null && sessionID != null) {
            // The transformed value is also what setReason stores; with a null sessionID the raw
            // reason is stored instead.
            reason = transformReason(sessionID, reason);
            stopReasonMap.put(sessionID, reason);
        }
        setReason(reason);
    }

    public int getStopReason(String sessionID) {
        if (stopReasonMap != null && sessionID != null) {
            Integer reason = stopReasonMap.get(sessionID);
            if (reason == null) {
                reason = -3;
                SinkLog.w(tag, "getStopReason reason is null\nsession:" + sessionID);
            } else {
                SinkLog.w(tag, "getStopReason reason:" + reason + ", session:" + sessionID);
            }
            return reason;
        } else {
            SinkLog.w(tag, "getStopReason mStopReasonMap is null\nsession:" + sessionID);
        }
        return -2;
    }

    public void setStopDetail(String sessionID, int detail) {
        if (stopDetailMap != null && sessionID != null) {
            stopDetailMap.put(sessionID, detail);
        }
    }

    /**
     * Returns -1 both for an unknown session and for a null session ID.
     */
    public int getStopDetail(String sessionID) {
        int detail;
        if (stopDetailMap != null && sessionID != null) {
            Integer integer = stopDetailMap.get(sessionID);
            if (integer == null) {
                detail = -1;
                SinkLog.w(tag, "getStopDetail detail is null\nsession:" + sessionID);
            } else {
                detail = integer;
            }
        } else {
            detail = -1;
            SinkLog.e(tag, "getStopReason mStopDetailMap is null\nsession:" + sessionID);

        }
        return detail;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public int getReason() {
        return reason;
    }

    // A session that never reached prepare gets the matching pre-start stop reason.
    private int transformReason(String sessionID, int reason) {
        // Example: reason 2 for session "B" while preparedSession is "A" becomes 117; if "B" was
        // the last prepared it stays 2. Values other than the six cases pass through unchanged.
        switch (reason) {
            case 1:
                if (preparedSession == null || !preparedSession.equals(sessionID)) {
                    reason = 116;
                }
                break;
            case 2:
                if (preparedSession == null || !preparedSession.equals(sessionID)) {
                    reason = 117;
                }
                break;
            case 3:
                if (preparedSession == null || !preparedSession.equals(sessionID)) {
                    reason = 118;
                }
                break;
            case 101:
                if (preparedSession == null || !preparedSession.equals(sessionID)) {
                    reason = 119;
                }
                break;
            case 102:
                if (preparedSession == null || !preparedSession.equals(sessionID)) {
                    reason = 120;
                }
                break;
            case 110:
                if (preparedSession == null || !preparedSession.equals(sessionID)) {
                    reason = 121;
                }
                break;
        }
        SinkLog.i(tag, "transformReason reason:" + reason + " session :" + sessionID + ", mOnPreparedSession:" + preparedSession);
        return reason;
    }

    public boolean isSdkCallback() {
        // Read on every call, so a change to the preference applies from the next event on.
        return Preference.getInstance().getBoolean("sdk_callback", false);
    }

    public static void reset() {
        instance = null;
    }
}
