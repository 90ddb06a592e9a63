/*
 * Stands between an outside player and the bridge: each playback event is forwarded to the
 * bridge's IActiveControl, passed to OutsideReverseControl as a state code, and used to load, show
 * or hide ads through the attached OutsideADProcessor. Most commands go through checkCast, which
 * drops any key that differs from the play info set by updatePlayInfo. stop, setError and complete
 * skip checkCast but compare keys themselves. Independently of that filter, mCastHistory keeps one
 * report state per key, so success, failure and end are each sent to SinkDataReport at most once,
 * in a fixed order.
 */
package com.hpplay.sdk.sink.middleware;

import android.text.TextUtils;

import com.hpplay.sdk.sink.api.IActiveControl;
import com.hpplay.sdk.sink.business.ExternalPlayerControl;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.multiple.IMultipleActiveControl;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 外来控制的代理类，所有逻辑只在该类中进行分发处理
 */
public class OutsideActiveControl implements IMultipleActiveControl {
    private final String TAG = "AD_OutsideActiveControl";
    /**
     * Per-key report states kept in mCastHistory. The report methods compare them with >=, so
     * their numeric order decides which reports can still follow.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_STOP = 3;
    private IActiveControl mInnerActiveControl;

    /**
     * Returns null whenever Switch.isLelinkPlayerUseable() is true, so every caller must
     * null-check. Otherwise it lazily creates one shared instance under the class lock.
     */
    public static synchronized OutsideActiveControl getInstance() {
        if (Switch.getInstance().isLelinkPlayerUseable()) {
            return null;
        }
        if (sInstance == null) {
            sInstance = new OutsideActiveControl();
        }
        return sInstance;
    }

    private static OutsideActiveControl sInstance;

    private OutsideADProcessor mOutsideADProcessor;
    private Map<String, Integer> mCastHistory;//记录外来的推送状态，成功、失败、结束

    public OutsideActiveControl() {
        mCastHistory = new HashMap<>();
        mOutsidePlayInfo = null;
        // The bridge is read only here, so a later bridge is picked up only after releaseInstance
        // and a fresh getInstance.
        mInnerActiveControl = BridgeContext.getInstance().bridge;
    }

    /**
     * The cast currently served. When it is null, checkCast rejects every key.
     */
    private OutParameters mOutsidePlayInfo;

    public void updatePlayInfo(OutParameters playInfo) {
        SinkLog.i(TAG, "updatePlayInfo " + playInfo);
        // Replaces the current cast without any check; later commands for the old key are then
        // ignored by checkCast.
        mOutsidePlayInfo = playInfo;
    }

    public void removePlayInfo(String key) {
        if (mOutsidePlayInfo == null) {
            SinkLog.w(TAG, "removePlayInfo ignore, invalid outside playInfo here");
            return;
        }
        // Only the current cast's key clears it, so a late removal for an older cast cannot wipe a
        // newer one.
        if (!TextUtils.equals(mOutsidePlayInfo.getKey(), key)) {
            SinkLog.w(TAG, "removePlayInfo ignore, unEqual key:" + key + "\n" + mOutsidePlayInfo);
            return;
        }
        SinkLog.i(TAG, "removePlayInfo key: " + key);
        mOutsidePlayInfo = null;
    }

    public void setOutsideADProcessor(OutsideADProcessor processor) {
        SinkLog.i(TAG, "setOutsideADProcessor adProcessor:" + processor);
        mOutsideADProcessor = processor;
    }

    @Override
    public void start(String key) throws IllegalStateException {
        if (!checkCast(key)) {
            SinkLog.w(TAG, "start ignore " + key);
            return;
        }
        SinkLog.i(TAG, "start key:" + key + " " + mInnerActiveControl);
        // Forwards to the bridge, then passes state code 3 to the reverse control and hides both
        // pause and back ads while playback runs again.
        if (mInnerActiveControl != null) {
            mInnerActiveControl.start(key);
        }
        if (OutsideReverseControl.getInstance() != null) {
            OutsideReverseControl.getInstance().updateState(mOutsidePlayInfo, 3);
        }
        if (mOutsideADProcessor != null) {
            mOutsideADProcessor.dismissPauseAD();
            mOutsideADProcessor.dismissBackAD();
        }
    }

    @Override
    public void pause(String key) throws IllegalStateException {
        if (!checkCast(key)) {
            SinkLog.w(TAG, "pause ignore " + key);
            return;
        }
        SinkLog.i(TAG, "pause key:" + key + " " + mInnerActiveControl);
        if (mInnerActiveControl != null) {
            mInnerActiveControl.pause(key);
        }
        if (OutsideReverseControl.getInstance() != null) {
            OutsideReverseControl.getInstance().updateState(mOutsidePlayInfo, 4);
        }
        if (mOutsideADProcessor != null) {
            // The back ad is removed first, then the pause ad that setDuration preloaded is shown.
            mOutsideADProcessor.dismissBackAD();
            mOutsideADProcessor.showPauseAD();
        }
    }

    @Override
    public void stop(String key, boolean forceStopConnect) throws IllegalStateException {
        SinkLog.i(TAG, "stop key: " + key + " forceStopConnect:" + forceStopConnect + " " + mInnerActiveControl);
        // A null key returns before any reporting or forwarding.
        if (key == null) {
            //不执行任何操作
            SinkLog.i(TAG, "stop ignore");
            return;
        }
        // The end report runs before the key filter, so a non-current key still gets its one end
        // report.
        reportEnd(key);
        // Unlike checkCast, a null mOutsidePlayInfo lets the stop through; the bridge is then
        // stopped and updateState receives null.
        if (mOutsidePlayInfo != null && !TextUtils.equals(key, mOutsidePlayInfo.getKey())) {
            SinkLog.i(TAG, "stop ignore, key not equals:" + mOutsidePlayInfo.getKey());
            return;
        }
        if (mInnerActiveControl != null) {
            mInnerActiveControl.stop(key, forceStopConnect);
        }
        //通知reverse播放停止
        if (OutsideReverseControl.getInstance() != null) {
            OutsideReverseControl.getInstance().updateState(mOutsidePlayInfo, 6);
        }
        //投屏停止，取消外链播放器任务
        ExternalPlayerControl.getInstance().cancelTask(key);
    }

    @Override
    public void setDuration(String key, int duration) {
        SinkLog.i(TAG, "setDuration key:" + key + " " + mInnerActiveControl);
        //投屏->setDuration 都表示有短视频播放->投屏成功
        //单独对短视频处理
        ExternalPlayerControl.getInstance().completeTask(key);
        reportSuccess(key);
        if (!checkCast(key)) {
            SinkLog.w(TAG, "setDuration ignore " + key);
            return;
        }
        SinkLog.i(TAG, "setDuration " + key);
        if (mInnerActiveControl != null) {
            mInnerActiveControl.setDuration(key, duration);
        }
        //通知reverse播放准备完成
        if (OutsideReverseControl.getInstance() != null) {
            OutsideReverseControl.getInstance().updateState(mOutsidePlayInfo, 2);
        }
        //准备好的回调，要准备好暂停广告资源与回退广告资源以便使用
        if (mOutsideADProcessor != null) {
            // Both ads are loaded on every setDuration for the current cast so they are ready for
            // pause and back; each load tells its listener at once when it has no ad.
            mOutsideADProcessor.loadPauseAD();
            mOutsideADProcessor.loadBackAD();
        }
    }

    @Override
    public int getDuration(String key) {
        // Always 0; duration is only pushed in through setDuration and never read back here.
        return 0;
    }

    @Override
    public void setCurrentPosition(String key, int currentPosition) {
        if (!checkCast(key)) {
            SinkLog.w(TAG, "setCurrentPosition ignore " + key);
            return;
        }
        // Position updates are sent only to the bridge; the reverse control and ads are left as
        // they are.
        if (mInnerActiveControl != null) {
            mInnerActiveControl.setCurrentPosition(key, currentPosition);
        } else {
            //该情况要尽量避免
            SinkLog.w(TAG, "setCurrentPosition invalid mInnerActiveControl, key:" + key);
        }
    }

    @Override
    public int getCurrentPosition(String key) {
        return 0;
    }

    @Override
    public void setInfo(String key, int what, int extra) {
        if (!checkCast(key)) {
            SinkLog.w(TAG, "setInfo ignore " + key);
            return;
        }
        SinkLog.i(TAG, "setInfo key:" + key + " " + mInnerActiveControl);
        if (mInnerActiveControl != null) {
            mInnerActiveControl.setInfo(key, what, extra);
        }
    }

    @Override
    public void setError(String key, int what, int extra) {
        SinkLog.i(TAG, "setError " + mInnerActiveControl);
        // Errors skip checkCast; an error for another key does not touch the current play info.
        reportFailed(key);
        // When no cast is tracked, the error still reaches the reverse control with null play
        // info.
        if (mOutsidePlayInfo != null && !TextUtils.equals(key, mOutsidePlayInfo.getKey())) {
            SinkLog.i(TAG, "setError ignore, key not equals:" + mOutsidePlayInfo.getKey());
            return;
        }
        //通知reverse播放出错
        if (OutsideReverseControl.getInstance() != null) {
            OutsideReverseControl.getInstance().updateState(mOutsidePlayInfo, -1);
        }
    }

    @Override
    public void complete(String key) {
        SinkLog.i(TAG, "complete " + mInnerActiveControl);
        // complete is not filtered by checkCast and always cancels the external player task for
        // the given key; only the current play info is marked completed.
        reportEnd(key);
        if (mInnerActiveControl != null) {
            mInnerActiveControl.complete(key);
        }
        //通知reverse播放完成
        if (OutsideReverseControl.getInstance() != null
                && (mOutsidePlayInfo == null || TextUtils.equals(key, mOutsidePlayInfo.getKey()))) {
            // With no tracked cast the reverse control gets state code 5 and null play info; with
            // a tracked cast only a matching key reaches it.
            OutsideReverseControl.getInstance().updateState(mOutsidePlayInfo, 5);
        }
        //投屏完成，取消外链播放器任务
        ExternalPlayerControl.getInstance().cancelTask(key);
    }

    @Override
    public void seekStart(String key, int position) {
        if (!checkCast(key)) {
            SinkLog.w(TAG, "seekStart ignore " + key);
            return;
        }
        SinkLog.i(TAG, "seekStart key:" + key + " " + mInnerActiveControl);
        if (mInnerActiveControl != null) {
            mInnerActiveControl.seekStart(key, position);
        }
    }

    @Override
    public void seekComplete(String key, int position) {
        if (!checkCast(key)) {
            SinkLog.w(TAG, "seekComplete ignore " + key);
            return;
        }
        SinkLog.i(TAG, "seekComplete key:" + key + " " + mInnerActiveControl);
        if (mInnerActiveControl != null) {
            mInnerActiveControl.seekComplete(key, position);
        }
    }

    @Override
    public void updateVolume(String key) {
        // Not filtered by checkCast, so volume updates reach the bridge for any key.
        if (mInnerActiveControl != null) {
            mInnerActiveControl.updateVolume(key);
        }
    }

    @Override
    public float getPlayerVolume(String key) {
        //暂无逻辑
        return 0;
    }

    @Override
    public void setPlayerVolume(String key, float leftVolume) {
        //暂无逻辑
    }

    /**
     * 校验是否是当前有效的投屏，id是否相同
     *
     * @param key 投屏key
     * @return 是否是当前投屏
     */
    private boolean checkCast(String key) {
        // Both a missing current cast and a differing key, including a null key, fail the check.
        if (mOutsidePlayInfo == null) {
            SinkLog.w(TAG, "checkCast failed, invalid Outside PlayInfo");
            return false;
        }
        if (!TextUtils.equals(mOutsidePlayInfo.getKey(), key)) {
            SinkLog.w(TAG, "checkCast key not equal current playInfo,key: "
                    + key + " \n " + mOutsidePlayInfo);
            return false;
        }
        return true;
    }

    /**
     * 上报投屏成功
     * STATE_IDLE = 0;
     * STATE_SUCCESS = 1;
     * STATE_ERROR = 2;
     * STATE_STOP = 3;
     */
    private void reportSuccess(String key) {
        // Example: setDuration for key k stores 0, then 1 and reports success; a second
        // setDuration sees 1 >= 1 and returns. An earlier error (2) or end (3) also blocks it.
        Integer historyState = mCastHistory.get(key);
        if (historyState == null) {
            mCastHistory.put(key, STATE_IDLE);
        } else if (historyState >= STATE_SUCCESS) {
            //已经上报了，不重复上报
            SinkLog.i(TAG, "reportSuccess ignore,should be reported");
            return;
        }
        OutParameters reportBean = Session.getInstance().sourceMap.get(key);
        // A missing session entry leaves the state at 0, so a later call for the same key tries
        // again.
        if (reportBean == null) {
            SinkLog.i(TAG, "reportSuccess ignore, can not find reportBean");
            return;
        }
        boolean shouldReport = false;
        // Only audio, video and photo casts are reported; for other mime types the state stays 0.
        switch (reportBean.mimeType) {
            case Bridge.MIMETYPE_AUDIO:
            case Bridge.MIMETYPE_VIDEO:
            case Bridge.MIMETYPE_PHOTO:
                shouldReport = true;
                break;
            default:
                SinkLog.i(TAG, "reportSuccess ignore, unknown mime type");
                break;
        }
        if (shouldReport) {
            // The state is set before the report call, so a report that fails still counts as
            // sent.
            mCastHistory.put(key, STATE_SUCCESS);
            SinkDataReport.getInstance().onPushSuccess(reportBean, "");
        }
    }

    private void reportFailed(String key) {
        // Uses the same >= 1 threshold as reportSuccess, so a failure is never reported after a
        // success or after an end.
        Integer historyState = mCastHistory.get(key);
        if (historyState == null) {
            mCastHistory.put(key, STATE_IDLE);
        } else if (historyState >= STATE_SUCCESS) {
            //已经上报了，不重复上报
            SinkLog.i(TAG, "reportFailed ignore,should be reported");
            return;
        }
        OutParameters reportBean = Session.getInstance().sourceMap.get(key);
        if (reportBean == null) {
            SinkLog.i(TAG, "reportFailed ignore, can not find reportBean");
            return;
        }
        boolean shouldReport = false;
        String errorCode = "";
        // Each reported mime type has its own fixed error code string.
        switch (reportBean.mimeType) {
            case Bridge.MIMETYPE_AUDIO:
                errorCode = "100103100";
                shouldReport = true;
                break;
            case Bridge.MIMETYPE_VIDEO:
                errorCode = "100103001";
                shouldReport = true;
                break;
            case Bridge.MIMETYPE_PHOTO:
                errorCode = "100103200";
                shouldReport = true;
                break;
            default:
                SinkLog.i(TAG, "reportFailed ignore, unknown mime type");
                break;
        }
        if (shouldReport) {
            mCastHistory.put(key, STATE_ERROR);
            SinkDataReport.getInstance().onPushError(reportBean, errorCode, null, null);
        }
    }

    private void reportEnd(String key) {
        // The threshold is 2, not 1: after success (1) the end is still reported and the state
        // moves to 3; after an error (2) or an earlier end (3) nothing is sent. Example: stop then
        // complete for one key sends a single end report.
        Integer historyState = mCastHistory.get(key);
        if (historyState == null) {
            mCastHistory.put(key, STATE_IDLE);
        } else if (historyState >= STATE_ERROR) {
            //已经上报了，不重复上报
            SinkLog.i(TAG, "reportEnd ignore,should be reported");
            return;
        }
        OutParameters reportBean = Session.getInstance().sourceMap.get(key);
        if (reportBean == null) {
            SinkLog.i(TAG, "reportEnd ignore, can not find reportBean");
            return;
        }
        boolean shouldReport = false;
        switch (reportBean.mimeType) {
            case Bridge.MIMETYPE_AUDIO:
            case Bridge.MIMETYPE_VIDEO:
            case Bridge.MIMETYPE_PHOTO:
                shouldReport = true;
                break;
            default:
                SinkLog.i(TAG, "reportEnd ignore, unknown mime type");
                break;
        }
        if (shouldReport) {
            mCastHistory.put(key, STATE_STOP);
            SinkDataReport.getInstance().onPushEnd(reportBean, 0, 0, 0, 0, -1, -1, -1);
        }
    }

    public static void releaseInstance() {
        // Drops the shared instance without touching its state. The next getInstance, if allowed
        // by Switch, builds one with an empty history and no play info, and reads the bridge
        // again.
        sInstance = null;
    }
}
