/*
 * Stands between the sink service and an external player: the IReverseControl calls delegate to a
 * registered outside control. Each start or pause the outside control accepts, and the first stop
 * for a key, is repeated to the bridge for the current play key and recorded in a per-key state
 * map. Incoming cast events go to the API server listener: at once when the UI is idle or
 * destroyed, otherwise through a main-looper handler that retries every 200 ms. mLastCastInfo ties
 * a pending delayed cast to stop, which cancels it for the same key. stop acts only after
 * updatePlayInfo has registered a key.
 */
package com.hpplay.sdk.sink.middleware;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.api.IReverseControl;
import com.hpplay.sdk.sink.api.IServerListener;
import com.hpplay.sdk.sink.business.ExternalPlayerControl;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.rights.RightsManager;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.FormatUtils;
import com.hpplay.sdk.sink.util.LBHandler;

import java.util.HashMap;
import java.util.Map;

public class OutsideReverseControl implements IReverseControl {
    private final String TAG = "AD_OutsideReverseControl";
    private static OutsideReverseControl sInstance;
    private IReverseControl mOutsideReverseControl;
    private OutsideADProcessor mOutsideADProcessor;
    IServerListener mApiServerListener;
    private final int WHAT_DELAY_CAST = 1;
    private final long DELAY_CAST = 200;
    private final int MAX_CHECK_COUNT = 10;

    private OutsideReverseControl() {
    }

    /**
     * Returns null whenever Switch reports the Lelink player usable, so callers must handle null;
     * otherwise it lazily creates one shared instance under the class lock.
     */
    public static synchronized OutsideReverseControl getInstance() {
        if (Switch.getInstance().isLelinkPlayerUseable()) {
            return null;
        }
        if (sInstance == null) {
            sInstance = new OutsideReverseControl();
        }
        return sInstance;
    }

    /**
     * Keeps only the first non-null listener and ignores later calls while one is set; a null
     * argument leaves the field null, so onCast falls back to the ServerTaskManager listener.
     */
    public void setServerListener(IServerListener listener) {
        SinkLog.i(TAG, "setServerListener:" + listener);
        if (mApiServerListener == null) {
            mApiServerListener = listener;
        }
    }

    /**
     * The cast waiting in the delayed path; stop compares its key with the current play key to
     * cancel the pending message, and each delivery clears it.
     */
    CastInfo mLastCastInfo;

    /**
     * TYPE_CAST events are held back while the UI is in any state other than idle or destroyed;
     * other info types are forwarded immediately.
     */
    public void onCast(int castType, final CastInfo castInfo) {
        if (mApiServerListener == null) {
            SinkLog.i(TAG, "onCast mApiServerListener : " + mApiServerListener);
            mApiServerListener = ServerTaskManager.getInstance().getServerListener();
        }
        if (mApiServerListener != null) {
            if (castInfo.infoType == CastInfo.TYPE_CAST) {
                int state = UILife.getInstance().getState();
                if (state == UILife.STATE_IDLE || state == UILife.STATE_DESTROYED) {
                    SinkLog.i(TAG, "onCast");
                    // Drops any pending delayed cast so that an older cast is not delivered after
                    // this newer one.
                    if (mHandler != null) {
                        mHandler.removeMessages(WHAT_DELAY_CAST);
                    }
                    mApiServerListener.onCast(castType, castInfo);
                    mLastCastInfo = null;
                    // The external player task starts only for casts that are neither photo nor
                    // mirror, and only on this immediate path; the handler's delayed delivery does
                    // not start it.
                    if (castInfo.mimeType == Bridge.MIMETYPE_PHOTO) {
                        SinkLog.i(TAG, "ep ignore 1");
                        return;
                    }
                    if (castInfo.castType == Bridge.CASTTYPE_MIRROR) {
                        SinkLog.i(TAG, "ep ignore 2");
                        return;
                    }
                    ExternalPlayerControl.getInstance().startTask(castInfo.key);
                } else {
                    if (mHandler != null) {
                        SinkLog.i(TAG, "onCast delay 200");
                        mHandler.removeMessages(WHAT_DELAY_CAST);
                        // arg1 holds the retry count, starting at 0, and arg2 holds castType,
                        // which the handler reads back when it finally delivers.
                        Message msg = mHandler.obtainMessage(WHAT_DELAY_CAST, 0, castType, castInfo);
                        mHandler.sendMessageDelayed(msg, DELAY_CAST);
                        mLastCastInfo = castInfo;
                    } else {
                        SinkLog.w(TAG, "onCast ignore,invalid handler");
                    }
                }
            } else {
                mApiServerListener.onCast(castType, castInfo);
            }
        } else {
            SinkLog.i(TAG, "onCast mApiServerListener : " + mApiServerListener);
        }
    }

    /**
     * The registered control receives start, pause, stop, seek and position calls; with none set,
     * those calls return false or 0, or do nothing.
     */
    public void setOutsideReverseControl(IReverseControl control) {
        SinkLog.i(TAG, "setOutsideReverseControl");
        mOutsideReverseControl = control;
    }

    public void removeOutsideReverseControl() {
        SinkLog.i(TAG, "removeOutsideReverseControl");
        mOutsideReverseControl = null;
    }

    public void setOutsideADProcessor(OutsideADProcessor adProcessor) {
        mOutsideADProcessor = adProcessor;
    }

    private OutParameters mOutsidePlayInfo = null;

    /**
     * Clearing the map first means only the new key is tracked; passing null leaves the map empty,
     * so stop then ignores requests until a new item arrives.
     */
    public void updatePlayInfo(OutParameters playInfo) {
        SinkLog.i(TAG, "updatePlayInfo playInfo:" + playInfo);
        mOutsidePlayInfo = playInfo;
        SinkLog.i(TAG, "updatePlayInfo clear state map");
        mStateMap.clear();
        if (mOutsidePlayInfo != null) {
            updateState(mOutsidePlayInfo, 0);
        }
    }

    private Map<String, Integer> mStateMap = new HashMap<>();

    public void updateState(OutParameters playInfo, int playerState) {
        if (playInfo == null) {
            return;
        }
        SinkLog.i(TAG, "updateState key:" + playInfo.getKey() + " to state:" + FormatUtils.formatPlayerState(playerState));
        mStateMap.put(playInfo.getKey(), playerState);
    }


    @Override
    public boolean start() throws IllegalStateException {
        // Short-circuits: with no outside control, ret is false and nothing is forwarded to the
        // bridge and no ad is dismissed.
        boolean ret = mOutsideReverseControl != null && mOutsideReverseControl.start();
        SinkLog.i(TAG, "start " + ret + " /" + mOutsideReverseControl);
        if (ret) {
            if (mOutsidePlayInfo != null) {
                SinkLog.i(TAG, "insert start command for third player");
                // The bridge start and state 3 are recorded only after the outside control has
                // accepted the start.
                BridgeContext.getInstance().bridge.start(mOutsidePlayInfo.getKey());
                updateState(mOutsidePlayInfo, 3);
            } else {
                SinkLog.i(TAG, "start, there has no valid playInfo");
            }
            if (mOutsideADProcessor != null) {
                mOutsideADProcessor.dismissPauseAD();
                mOutsideADProcessor.dismissBackAD();
            }
        }
        return ret;
    }

    @Override
    public boolean pause() throws IllegalStateException {
        return pause(true);
    }

    /**
     * pause() passes true; the pause ad is shown, after the back ad is hidden, only when the
     * outside pause succeeded and showAD is true.
     */
    public boolean pause(boolean showAD) {
        boolean ret = mOutsideReverseControl != null && mOutsideReverseControl.pause();
        SinkLog.i(TAG, "pause " + ret + " ad:" + showAD + " /" + mOutsideReverseControl);

        if (ret) {
            if (mOutsidePlayInfo != null) {
                SinkLog.i(TAG, "insert pause command for third player");
                BridgeContext.getInstance().bridge.pause(mOutsidePlayInfo.getKey());
                updateState(mOutsidePlayInfo, 4);
            } else {
                SinkLog.i(TAG, "pause, there has no valid playInfo");
            }
        }
        if (ret && showAD) {
            if (mOutsideADProcessor != null) {
                mOutsideADProcessor.dismissBackAD();
                mOutsideADProcessor.showPauseAD();
            }
        }
        return ret;
    }

    @Override
    public boolean stop() throws IllegalStateException {
        SinkLog.i(TAG, "stop " + mOutsideReverseControl);
        // The key must have been registered through updatePlayInfo, and a recorded value of 6 or
        // more marks it stopped. Example: updatePlayInfo sets 0, start sets 3, stop sets 6, and
        // the next stop returns false.
        if (mOutsidePlayInfo != null && mStateMap.containsKey(mOutsidePlayInfo.getKey())) {
            if (mStateMap.get(mOutsidePlayInfo.getKey()) >= 6) {
                SinkLog.w(TAG, "stop outside ignore, key: " + mOutsidePlayInfo.getKey() + " already stopped");
                return false;
            }
            SinkLog.i(TAG, "insert stop command for third player " + mOutsidePlayInfo.getKey());
            // Unlike start and pause, the bridge stop and the task cancel run before the outside
            // control's result is known and regardless of it.
            BridgeContext.getInstance().bridge.stop(mOutsidePlayInfo.getKey(), false);
            ExternalPlayerControl.getInstance().cancelTask(mOutsidePlayInfo.getKey());
            updateState(mOutsidePlayInfo, 6);
            // Cancels a delayed cast only when it belongs to the item being stopped, so a pending
            // cast for another key still goes through.
            if (mLastCastInfo != null && mHandler != null && TextUtils.equals(mOutsidePlayInfo.getKey(), mLastCastInfo.key)) {
                SinkLog.i(TAG, "stop rm delay cast " + mLastCastInfo.key);
                mHandler.removeMessages(WHAT_DELAY_CAST);
            }
            if (mOutsideReverseControl != null) {
                return mOutsideReverseControl.stop();
            } else {
                // Without an outside control, the temporary VIP info for the sender's uid is
                // removed and the call reports false.
                RightsManager.getSingleInstance().removeTemVipInfo(mOutsidePlayInfo.sourceUid);
                return false;
            }
        } else {
            SinkLog.w(TAG, "stop outside ignore,invalid PlayInfo:" + mOutsidePlayInfo);
            return false;
        }
    }

    /**
     * Returns 0 when no outside control is registered, as getCurrentPosition does.
     */
    @Override
    public int getDuration() {
        SinkLog.i(TAG, "getDuration " + mOutsideReverseControl);
        if (mOutsideReverseControl != null) {
            return mOutsideReverseControl.getDuration();
        }
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        SinkLog.d(TAG, "getCurrentPosition " + mOutsideReverseControl);
        if (mOutsideReverseControl != null) {
            return mOutsideReverseControl.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {
        SinkLog.i(TAG, "seekTo " + mOutsideReverseControl);
        if (mOutsideReverseControl != null) {
            mOutsideReverseControl.seekTo(msec);
        }
    }

    /**
     * Drops the shared instance; the next getInstance builds a new one with no listener, control
     * or play info.
     */
    public static void releaseInstance() {
        sInstance = null;
    }

    // Re-posts the delayed cast until the UI is idle or the check limit is reached, then delivers it.
    LBHandler mHandler = new LBHandler(Looper.getMainLooper(), TAG, new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == WHAT_DELAY_CAST) {
                int count = msg.arg1;
                int state = UILife.getInstance().getState();
                SinkLog.i(TAG, "WHAT_DELAY_CAST " + FormatUtils.formatActivityState(state) + " " + count + " " + mApiServerListener);
                // Re-posts while the UI is busy and count is below 10. Trace: the first check runs
                // 200 ms after onCast with count 0; counts 0 to 9 re-post, and the check with
                // count 10 delivers whatever the state, at most about 2.2 s after onCast.
                if (state != UILife.STATE_IDLE && state != UILife.STATE_DESTROYED && count < MAX_CHECK_COUNT) {
                    mHandler.removeMessages(WHAT_DELAY_CAST);
                    Message message = mHandler.obtainMessage(WHAT_DELAY_CAST, msg.arg1 + 1, msg.arg2, msg.obj);
                    mHandler.sendMessageDelayed(message, DELAY_CAST);
                    return false;
                }
                // If no listener is set, the cast is dropped and mLastCastInfo stays set.
                if (mApiServerListener != null) {
                    mApiServerListener.onCast(msg.arg2, (CastInfo) msg.obj);
                    mLastCastInfo = null;
                }
            }
            return false;
        }
    });
}
