/*
 * Wraps the protocol's active control for playback driven by an outside player, and passes most
 * calls on only when their key matches the current play info set through updatePlayInfo. Besides
 * forwarding, events push a state number into OutsideReverseControl, load, show or hide ads
 * through the attached OutsideADProcessor, and complete or cancel tasks in EpControlManager. A
 * per-key state map makes the cloud push reports move only forward: success or error is reported
 * at most once per key, and an end report is skipped after an error or an earlier end. getInstance
 * returns null whenever the cloud switch enables the LePlayer, so callers check for null.
 */
package com.hpplay.sdk.sink.middleware;

import android.text.TextUtils;

import com.hpplay.sdk.sink.api.IActiveControl;
import com.hpplay.sdk.sink.business.EpControlManager;
import com.hpplay.sdk.sink.cloud.CloudDataReport;
import com.hpplay.sdk.sink.cloud.CloudSwitch;
import com.hpplay.sdk.sink.multiple.IMultipleActiveControl;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.HashMap;
import java.util.Map;

public class OutsideActiveControl implements IMultipleActiveControl {

    /**
     * Per-key report states, ordered so that the >= checks decide which reports are still allowed:
     * IDLE before any report, then SUCCESS, ERROR and STOP.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_STOP = 3;
    /**
     * Lazily created singleton. releaseInstance clears it, so the next getInstance builds a new
     * one that reads the protocol active control again.
     */
    private static OutsideActiveControl instance;
    private final String logTag = "AD_OutsideActiveControl";
    /**
     * Captured once in the constructor. Every forward checks it for null.
     */
    private IActiveControl innerControl;
    private OutsideADProcessor adProcessor;
    /**
     * The outside play session whose key gates most calls. While it is null, checkPlayInfo rejects
     * every key.
     */
    private OutParameters playInfo = null;
    /**
     * Nothing in this class removes entries, so a key's report state lasts as long as the
     * instance.
     */
    private Map<String, Integer> keyStates = new HashMap<>();

    public OutsideActiveControl() {
        innerControl = ProtocolManager.getInstance().activeControl;
    }

    /**
     * Returns null while LePlayer is enabled. An instance created earlier is kept and returned
     * again once the switch is off.
     */
    public synchronized static OutsideActiveControl getInstance() {
        if(CloudSwitch.getInstance().isLePlayerEnabled()){
            return null;
        }
        if (instance == null) {
            instance = new OutsideActiveControl();
        }
        return instance;
    }

    public static void releaseInstance() {
        instance = null;
    }

    public void updatePlayInfo(OutParameters play){
        SinkLog.i(logTag, "updatePlayInfo " + play);
        this.playInfo = play;
    }

    /**
     * Clears play info only when the key matches the current one, so removing an old session
     * cannot drop a newer one.
     */
    public void removePlayInfo(String key) {
        if(playInfo == null){
            SinkLog.w(logTag, "removePlayInfo ignore, invalid outside playInfo here");
            return;
        } else if(!TextUtils.equals(playInfo.getKey(), key)){
            SinkLog.w(logTag, "removePlayInfo ignore, unEqual key:" +  key + "\n" + playInfo);
            return;
        }
        SinkLog.i(logTag, "removePlayInfo key: " + key);
        playInfo = null;
    }

    public void setOutsideADProcessor(OutsideADProcessor processor){
        SinkLog.i(logTag, "setOutsideADProcessor adProcessor:" + processor);
        adProcessor = processor;
    }

    /**
     * Sends state 3 to the reverse control. Resuming also hides both the pause and the back ad.
     */
    @Override
    public void start(String key) {
        if (!checkPlayInfo(key)) {
            SinkLog.w(logTag, "start ignore " + key);
            return;
        }
        SinkLog.i(logTag, "start key:" + key + " " + innerControl);
        if (innerControl != null) {
            innerControl.start(key);
        }
        if (OutsideReverseControl.getInstance() != null) {
            OutsideReverseControl.getInstance().updateState(playInfo, 3);
        }
        if(adProcessor != null){
            adProcessor.dismissPauseAD();
            adProcessor.dismissBackAD();
        }
    }

    /**
     * Sends state 4. The back ad is dismissed before the pause ad is shown.
     */
    @Override
    public void pause(String key) {
        if (!checkPlayInfo(key)) {
            SinkLog.w(logTag, "pause ignore " + key);
            return;
        }
        SinkLog.i(logTag, "pause key:" + key + " " + innerControl);
        if (innerControl != null) {
            innerControl.pause(key);
        }
        if (OutsideReverseControl.getInstance() != null) {
            OutsideReverseControl.getInstance().updateState(playInfo, 4);
        }
        if(adProcessor != null){
            adProcessor.dismissBackAD();
            adProcessor.showPauseAD();
        }
    }

    /**
     * The end report runs before the key check, so it also fires for keys other than the current
     * one. The forward, reverse state 6 and task cancel run only for the current key, or when no
     * play info is set, in which case updateState receives null.
     */
    @Override
    public void stop(String key, boolean stopConnect) {
        SinkLog.i(logTag, "stop key: " + key + " forceStopConnect:" + stopConnect + " " + innerControl);
        if(key == null){
            SinkLog.i(logTag, "stop ignore");
            return;
        }
        reportEnd(key);
        if(playInfo != null){
            if(!TextUtils.equals(key, playInfo.getKey())){
                SinkLog.i(logTag, "stop ignore, key not equals:" + playInfo.getKey());
                return;
            }
        }
        if (innerControl != null) {
            innerControl.stop(key, stopConnect);
        }
        if (OutsideReverseControl.getInstance() != null) {
            OutsideReverseControl.getInstance().updateState(playInfo, 6);
        }
        EpControlManager.getInstance().cancelTask(key);
    }

    /**
     * A duration arriving counts as play success: the task is completed and success is reported
     * for any key. Only for the current key is the value forwarded, state 2 sent and the pause and
     * back ads loaded.
     */
    @Override
    public void setDuration(String key, int duration) {
        SinkLog.i(logTag, "setDuration key:" + key + " " + innerControl);
        EpControlManager.getInstance().completeTask(key);
        reportSuccess(key);
        if (!checkPlayInfo(key)) {
            SinkLog.w(logTag, "setDuration ignore " + key);
            return;
        }
        SinkLog.i(logTag, "setDuration " + key);
        if (innerControl != null) {
            innerControl.setDuration(key, duration);
        }
        if (OutsideReverseControl.getInstance() != null) {
            OutsideReverseControl.getInstance().updateState(playInfo, 2);
        }
        if(adProcessor != null){
            adProcessor.loadPauseAD();
            adProcessor.loadBackAD();
        }
    }

    @Override
    public void setCurrentPosition(String key, int currentPosition) {
        if (!checkPlayInfo(key)) {
            SinkLog.w(logTag, "setCurrentPosition ignore " + key);
            return;
        }
        if (innerControl != null) {
            innerControl.setCurrentPosition(key, currentPosition);
        } else {
            SinkLog.w(logTag, "setCurrentPosition invalid mInnerActiveControl, key:" + key);
        }
    }

    @Override
    public void setInfo(String key, int what, int extra) {
        if (!checkPlayInfo(key)) {
            SinkLog.w(logTag, "setInfo ignore " + key);
            return;
        }
        SinkLog.i(logTag, "setInfo key:" + key +" " + innerControl);
        if (innerControl != null) {
            innerControl.setInfo(key, what, extra);
        }
    }

    @Override
    public void setError(String key, int what, int extra) {
        SinkLog.i(logTag, "setError " + innerControl);
        reportFailed(key);
        if(playInfo != null){
            if(!TextUtils.equals(key, playInfo.getKey())){
                SinkLog.i(logTag, "setError ignore, key not equals:" + playInfo.getKey());
                return;
            }
        }
        if (OutsideReverseControl.getInstance() != null) {
            OutsideReverseControl.getInstance().updateState(playInfo, -1);
        }
    }

    @Override
    public void complete(String key) {
        SinkLog.i(logTag, "complete " + innerControl);
        reportEnd(key);
        if (innerControl != null) {
            innerControl.complete(key);
        }
        if (OutsideReverseControl.getInstance() != null
                && (playInfo == null || TextUtils.equals(key, playInfo.getKey()))) {
            OutsideReverseControl.getInstance().updateState(playInfo, 5);
        }
        EpControlManager.getInstance().cancelTask(key);
    }

    @Override
    public void seekStart(String key, int whereMs) {
        if (!checkPlayInfo(key)) {
            SinkLog.w(logTag, "seekStart ignore " + key);
            return;
        }
        SinkLog.i(logTag, "seekStart key:" + key +" " + innerControl);
        if (innerControl != null) {
            innerControl.seekStart(key, whereMs);
        }
    }

    @Override
    public void seekComplete(String key, int currentMs) {
        if (!checkPlayInfo(key)) {
            SinkLog.w(logTag, "seekComplete ignore " + key);
            return;
        }
        SinkLog.i(logTag, "seekComplete key:" + key +" " + innerControl);
        if (innerControl != null) {
            innerControl.seekComplete(key, currentMs);
        }
    }

    @Override
    public void updateVolume(String key) {
        if (innerControl != null) {
            innerControl.updateVolume(key);
        }
    }

    /**
     * The position, duration and volume getters here return 0, and setPlayerVolume does nothing.
     */
    @Override
    public int getCurrentPosition(String key) {
        return 0;
    }

    @Override
    public int getDuration(String key) {
        return 0;
    }

    @Override
    public void setPlayerVolume(String key, float volume) {

    }

    @Override
    public float getPlayerVolume(String key) {
        return 0;
    }

    /**
     * Gate for start, pause, setDuration, setCurrentPosition, setInfo and the seek calls. Null
     * play info or a different key rejects the call.
     */
    private boolean checkPlayInfo(String key){
        if(playInfo == null){
            SinkLog.w(logTag, "checkCast failed, invalid Outside PlayInfo");
            return false;
        }
        if(!TextUtils.equals(playInfo.getKey(), key)){
            SinkLog.w(logTag, "checkCast key not equal current playInfo,key: " + key + " \n " + playInfo);
            return false;
        }
        return true;
    }

    /**
     * Example: the first call for key K stores IDLE and finds the source. For mime type 101, 102
     * or 103 it stores SUCCESS and reports, and a second call then sees SUCCESS and returns. An
     * unknown mime type or a missing source leaves the state at IDLE, so a later call can still
     * report.
     */
    private void reportSuccess(String key){
        Integer state = keyStates.get(key);
        if(state == null){
            keyStates.put(key, STATE_IDLE);
        } else if(state >= STATE_SUCCESS){
            SinkLog.i(logTag, "reportSuccess ignore,should be reported");
            return;
        }
        OutParameters reportBean = Session.getInstance().sourceMap.get(key);
        if(reportBean == null){
            SinkLog.i(logTag, "reportSuccess ignore, can not find reportBean");
            return;
        }
        boolean statisticsType;
        switch (reportBean.mimeType) {
            case 101:
                statisticsType = true;
                break;
            case 102:
                statisticsType = true;
                break;
            case 103:
                statisticsType = true;
                break;
            default:
                statisticsType = false;
                SinkLog.i(logTag, "reportSuccess ignore, unknown mime type");
        }
        if(statisticsType){
            keyStates.put(key, STATE_SUCCESS);
            CloudDataReport.getInstance().onPushSuccess(reportBean, "");
        }
    }

    /**
     * Blocked once success, error or end has been recorded. Each known mime type maps to its own
     * error code, and the report moves the key to ERROR.
     */
    private void reportFailed(String key){
        Integer state = keyStates.get(key);
        if(state == null){
            keyStates.put(key, STATE_IDLE);
        } else if(state >= STATE_SUCCESS){
            SinkLog.i(logTag, "reportFailed ignore,should be reported");
            return;
        }
        OutParameters reportBean = Session.getInstance().sourceMap.get(key);
        if(reportBean == null){
            SinkLog.i(logTag, "reportFailed ignore, can not find reportBean");
            return;
        }
        boolean statisticsType;
        String errCode = "";
        switch (reportBean.mimeType) {
            case 101:
                statisticsType = true;
                errCode = "100103100";
                break;
            case 102:
                statisticsType = true;
                errCode = "100103001";
                break;
            case 103:
                statisticsType = true;
                errCode = "100103200";
                break;
            default:
                statisticsType = false;
                SinkLog.i(logTag, "reportFailed ignore, unknown mime type");
        }
        if(statisticsType){
            keyStates.put(key, STATE_ERROR);
            CloudDataReport.getInstance().onPushError(reportBean, errCode, null, null);
        }
    }

    /**
     * Allowed from IDLE or SUCCESS but not from ERROR or STOP. So a key that failed gets no end
     * report, and stop followed by complete reports the end only once. The timing fields are sent
     * as zeros and -1.
     */
    private void reportEnd(String key){
        Integer state = keyStates.get(key);
        if(state == null){
            keyStates.put(key, STATE_IDLE);
        } else if(state >= STATE_ERROR){
            SinkLog.i(logTag, "reportEnd ignore,should be reported");
            return;
        }
        OutParameters reportBean = Session.getInstance().sourceMap.get(key);
        if(reportBean == null){
            SinkLog.i(logTag, "reportEnd ignore, can not find reportBean");
            return;
        }
        boolean statisticsType;
        switch (reportBean.mimeType) {
            case 101:
                statisticsType = true;
                break;
            case 102:
                statisticsType = true;
                break;
            case 103:
                statisticsType = true;
                break;
            default:
                statisticsType = false;
                SinkLog.i(logTag, "reportEnd ignore, unknown mime type");
        }
        if(statisticsType){
            keyStates.put(key, STATE_STOP);
            CloudDataReport.getInstance().onPushEnd(reportBean, 0L, 0L, 0, 0, -1, -1, -1);
        }
    }

}
