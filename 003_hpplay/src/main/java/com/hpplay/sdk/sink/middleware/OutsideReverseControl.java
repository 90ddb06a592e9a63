/*
 * Routes reverse control for an outside player. Casts from onCast go to the server listener, but
 * an infoType 101 cast that arrives while the UI lifecycle is busy is held in a delayed
 * main-looper message that DelayCastHandler retries. Start, pause, stop, seek, duration and
 * position go to the registered outside IReverseControl. On success, the matching protocol command
 * is sent for the current playInfo key and its state is recorded in stateMap. That map keeps stop
 * from acting twice, and stop only acts once updatePlayInfo has registered a key. Ads from the
 * OutsideADProcessor are hidden on start and shown after a pause from the small window.
 */
package com.hpplay.sdk.sink.middleware;

import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.api.IReverseControl;
import com.hpplay.sdk.sink.api.IServerListener;
import com.hpplay.sdk.sink.auth.RightsManager;
import com.hpplay.sdk.sink.business.EpControlManager;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.cloud.CloudSwitch;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.FormatUtils;
import com.hpplay.sdk.sink.util.LBHandler;

import java.util.HashMap;
import java.util.Map;

public class OutsideReverseControl implements IReverseControl {
    /**
     * Lazily built singleton; releaseInstance drops it so the next getInstance builds a new one
     * with a fresh handler.
     */
    private static OutsideReverseControl instance;
    /**
     * Package-visible because DelayCastHandler reads it to deliver a deferred cast; once it is
     * non-null, setServerListener can no longer replace it.
     */
    IServerListener serverListener;
    private OutsideADProcessor adProcessor;
    private IReverseControl reverseControl;

    private final String logTag = "AD_OutsideReverseControl";
    /**
     * Current outside playback; its key addresses protocol commands and the stateMap entry.
     */
    private OutParameters playInfo = null;
    /**
     * DelayCastHandler uses what 1, a 200 ms delay and a retry limit of 10 as literals, so
     * changing these fields alone does not change its behaviour.
     */
    private final int delayCastWhat = 1;
    private final long delayMillis = 200;
    private final int maxDelayCount = 10;
    LBHandler handler;
    /**
     * Last cast still waiting for delivery; cleared when a cast is delivered, and compared by key
     * in stop to withdraw it.
     */
    CastInfo pendingCast;
    /**
     * Player state per cast key: 0 after updatePlayInfo, 3 after start, 4 after pause, 6 after
     * stop; updatePlayInfo clears it so old keys drop out.
     */
    private Map<String, Integer> stateMap = new HashMap<>();

    private OutsideReverseControl() {
        handler = new LBHandler(Looper.getMainLooper(), logTag, new DelayCastHandler(this));
    }

    /**
     * Returns null while the cloud switch enables LePlayer, so every caller has to check the
     * result.
     */
    public static synchronized OutsideReverseControl getInstance() {
        if (CloudSwitch.getInstance().isLePlayerEnabled()) {
            return null;
        }
        if (instance == null) {
            instance = new OutsideReverseControl();
        }
        return instance;
    }

    public void setServerListener(IServerListener listener) {
        SinkLog.i(logTag, "setServerListener:" + listener);
        if (serverListener == null) {
            serverListener = listener;
        }
    }

    public void onCast(int clientId, CastInfo castInfo) {
        // Falls back to the server task manager's API listener; if that is also null the cast is
        // dropped.
        if (serverListener == null) {
            SinkLog.i(logTag, "onCast mApiServerListener : " + serverListener);
            serverListener = ServerTaskManager.getInstance().getApiServerListener();
        }
        if (serverListener == null) {
            SinkLog.i(logTag, "onCast mApiServerListener : " + serverListener);
            return;
        }

        // Only infoType 101 is gated on the UI lifecycle; other infos pass straight through
        // without touching the delay queue.
        if (castInfo.infoType == 101) {
            int lifecycleState = UISession.getInstance().getState();
            // States other than 0 and 4 mean the UI cannot take the cast yet, so it is deferred:
            // arg1 starts the retry count at 0, arg2 carries the client id, and removing earlier
            // messages keeps only the newest cast queued.
            if (lifecycleState != 0 && lifecycleState != 4) {
                if (handler != null) {
                    SinkLog.i(logTag, "onCast delay " + this.delayMillis);
                    handler.removeMessages(delayCastWhat);
                    Message message = handler.obtainMessage(delayCastWhat, 0, clientId, castInfo);
                    handler.sendMessageDelayed(message, this.delayMillis);
                    this.pendingCast = castInfo;
                } else {
                    SinkLog.w(logTag, "onCast ignore,invalid handler");
                }
            } else {
                SinkLog.i(logTag, "onCast");
                if (handler != null) {
                    // Cancels any deferred cast so an older one cannot be delivered after this
                    // newer one.
                    handler.removeMessages(delayCastWhat);
                }
                serverListener.onCast(clientId, castInfo);
                this.pendingCast = null;

                // The tip is skipped for mimeType 103 and for castType 2; any other immediately
                // delivered 101 cast triggers it for its key.
                if (castInfo.mimeType == 103) {
                    SinkLog.i(logTag, "ep ignore 1");
                } else if (castInfo.castType == 2) {
                    SinkLog.i(logTag, "ep ignore 2");
                } else {
                    EpControlManager.getInstance().triggerTip(castInfo.key);
                }
            }
        } else {
            serverListener.onCast(clientId, castInfo);
        }
    }

    public void setOutsideReverseControl(IReverseControl control) {
        SinkLog.i(logTag, "setOutsideReverseControl");
        reverseControl = control;
    }

    public void removeOutsideReverseControl() {
        SinkLog.i(logTag, "removeOutsideReverseControl");
        reverseControl = null;
    }

    public void setOutsideADProcessor(OutsideADProcessor adProcessor) {
        this.adProcessor = adProcessor;
    }

    /**
     * A non-null playInfo starts at state 0, so stop will act on it; null leaves stop with nothing
     * to act on.
     */
    public void updatePlayInfo(OutParameters playInfo) {
        SinkLog.i(logTag, "updatePlayInfo playInfo:" + playInfo);
        this.playInfo = playInfo;
        SinkLog.i(logTag, "updatePlayInfo clear state map");
        this.stateMap.clear();
        if (playInfo != null) {
            updateState(this.playInfo, 0);
        }
    }

    public void updateState(OutParameters playInfo, int state) {
        if (playInfo != null) {
            SinkLog.i(logTag, "updateState key:" + playInfo.getKey() + " to state:" + FormatUtils.getPlayerStateName(state));
            stateMap.put(playInfo.getKey(), state);
        }
    }

    /**
     * Forwards to the outside control first; only a true result sends the protocol start, marks
     * the key 3 and hides the pause and back ads. Without a registered control it returns false
     * and does nothing else.
     */
    @Override
    public boolean start() {
        boolean ret = false;
        if (reverseControl != null) {
            ret = reverseControl.start();
        }
        SinkLog.i(logTag, "start " + ret + " /" + reverseControl);
        if (ret) {
            if (playInfo != null) {
                SinkLog.i(logTag, "insert start command for third player");
                ProtocolManager.getInstance().commandSender.start(playInfo.getKey());
                updateState(this.playInfo, 3);
            } else {
                SinkLog.i(logTag, "start, there has no valid playInfo");
            }
            if (adProcessor != null) {
                adProcessor.dismissPauseAD();
                adProcessor.dismissBackAD();
            }
        }
        return ret;
    }

    /**
     * Treated as coming from the small window, so a successful pause also shows the pause ad.
     */
    @Override
    public boolean pause() {
        return pause(true);
    }

    /**
     * On success sends the protocol pause and marks state 4; the pause ad replaces the back ad
     * only when fromSmallWindow is true.
     */
    public boolean pause(boolean fromSmallWindow) {
        boolean ret = false;
        if (reverseControl != null) {
            ret = reverseControl.pause();
        }
        SinkLog.i(logTag, "pause " + ret + " ad:" + fromSmallWindow + " /" + reverseControl);
        if (ret) {
            if (playInfo != null) {
                SinkLog.i(logTag, "insert pause command for third player");
                ProtocolManager.getInstance().commandSender.pause(playInfo.getKey());
                updateState(this.playInfo, 4);
            } else {
                SinkLog.i(logTag, "pause, there has no valid playInfo");
            }
        }
        if (ret && fromSmallWindow && adProcessor != null) {
            adProcessor.dismissBackAD();
            adProcessor.showPauseAD();
        }
        return ret;
    }

    /**
     * Acts only when playInfo has a tracked state below 6. Example: a key in state 4 gets the
     * protocol stop, its EP task cancelled and state 6; a second stop then sees 6 and returns
     * false.
     */
    @Override
    public boolean stop() {
        SinkLog.i(logTag, "stop " + reverseControl);
        boolean ret = false;
        if (playInfo == null || !stateMap.containsKey(playInfo.getKey())) {
            SinkLog.w(logTag, "stop outside ignore,invalid PlayInfo:" + playInfo);
        } else {
            int state = stateMap.get(playInfo.getKey());
            if (state >= 6) {
                SinkLog.w(logTag, "stop outside ignore, key: " + playInfo.getKey() + " already stopped");
            } else {
                SinkLog.i(logTag, "insert stop command for third player " + playInfo.getKey());
                ProtocolManager.getInstance().commandSender.stop(playInfo.getKey(), false);
                EpControlManager.getInstance().cancelTask(playInfo.getKey());
                updateState(this.playInfo, 6);
                // A deferred cast for the same key is withdrawn so it does not start after the
                // stop.
                if (pendingCast != null && handler != null) {
                    if (TextUtils.equals(playInfo.getKey(), pendingCast.key)) {
                        SinkLog.i(logTag, "stop rm delay cast " + pendingCast.key);
                        handler.removeMessages(delayCastWhat);
                    }
                }
                // The result comes only from the outside control; without one, the source's temp
                // VIP info is removed and false is returned.
                if (reverseControl != null) {
                    ret = reverseControl.stop();
                } else {
                    RightsManager.getInstance().removeTempVipInfo(playInfo.sourceUid);
                }
            }
        }
        return ret;
    }

    /**
     * Without an outside control, duration and position both read 0.
     */
    @Override
    public int getDuration() {
        SinkLog.i(logTag, "getDuration " + reverseControl);
        return reverseControl == null ? 0 : reverseControl.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        SinkLog.d(logTag, "getCurrentPosition " + reverseControl);
        return reverseControl == null ? 0 : reverseControl.getCurrentPosition();
    }

    /**
     * Ignored without an outside control; no protocol command or state change follows.
     */
    @Override
    public void seekTo(int position) {
        SinkLog.i(logTag, "seekTo " + reverseControl);
        if (reverseControl != null) {
            reverseControl.seekTo(position);
        }
    }

    /**
     * Messages already queued keep calling back into the old instance through its handler's
     * callback.
     */
    public static void releaseInstance() {
        instance = null;
    }

}
