/*
 * Filters player events before forwarding them through a ProtocolSender to the sending device. It
 * asks ServerTaskManager to sync play state after start, pause and stopWithoutProtocol. One
 * seeking flag is the shared state: seekStart sets it, seekComplete and onPrepared clear it. While
 * it is set, start, pause and further seekStart calls are dropped. Duration is sent only for
 * non-ad URL casts.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 管理playerView的部分接口，这些接口都需要给手机端发送信令
 */
public class PlayInfoManager {
    private final String TAG = "ProtocolProcessor";
    /**
     * Set only by seekStart and cleared only by seekComplete or onPrepared. A seek that never
     * completes or re-prepares keeps start and pause blocked.
     */
    private boolean seeking = false;
    private ProtocolSender sender = new ProtocolSender();

    /**
     * Keyed by parameters.getKey(); type is forwarded as the position argument.
     */
    public void seekStart(OutParameters parameters, int type) {
        seekStart(parameters.getKey(), type);
    }

    /**
     * Volume is sent on every prepare. If a seek was in flight, the flag is cleared and duration
     * is still sent unless the protocol is PROTOCOL_LELINK_FP.
     */
    public void onPrepared(OutParameters outParameters, IPlayer iPlayer) {
        int total = iPlayer.getDuration();
        updateVolume(outParameters.getKey());
        if (seeking) {
            SinkLog.i(TAG, "onPrepared duration msg ignore, isSeeking");
            seeking = false;
            if (outParameters.protocol != Bridge.PROTOCOL_LELINK_FP) {
                setDuration(outParameters, total);
            }
        } else {
            setDuration(outParameters, total);
        }
    }

    private void setDuration(OutParameters outParameters, int total) {
        // Ad playback and any cast type other than CASTTYPE_URL never report a duration.
        if (outParameters.isAD || outParameters.castType != Bridge.CASTTYPE_URL) {
            return;
        }
        SinkLog.i(TAG, "onPrepared setDuration");
        sender.setDuration(outParameters.getKey(), total);
    }

    public void setInfo(String sourceID, int what, int message) {
        SinkLog.i(TAG, "setInfo");
        sender.setInfo(sourceID, what, message);
    }

    public void pause(String sourceID) {
        if (seeking) {
            SinkLog.i(TAG, "pause msg ignore, isSeeking");
        } else {
            SinkLog.i(TAG, "pause");
            sender.pause(sourceID);
            ServerTaskManager.getInstance().syncPlayState();
        }
    }

    public void start(String sourceID) {
        if (seeking) {
            SinkLog.i(TAG, "start msg ignore, isSeeking");
        } else {
            SinkLog.i(TAG, "start");
            sender.start(sourceID);
            ServerTaskManager.getInstance().syncPlayState();
        }
    }

    public void seekStart(String sourceID, int duration) {
        // Only the first seekStart while idle is sent; repeats are dropped until seekComplete or
        // onPrepared.
        if (seeking) {
            SinkLog.i(TAG, "seekStart msg ignore, isSeeking");
        } else {
            SinkLog.i(TAG, "seekStart");
            seeking = true;
            sender.seekStart(sourceID, duration);
        }
    }

    public void seekComplete(String sourceID, int duration) {
        SinkLog.i(TAG, "seekComplete");
        // Clears the flag even without a matching seekStart, and always forwards.
        seeking = false;
        sender.seekComplete(sourceID, duration);
    }

    public void updateVolume(String sourceID) {
        sender.updateVolume(sourceID);
    }

    /**
     * Sends nothing to the source; it only syncs play state.
     */
    public void stopWithoutProtocol(String sourceID) {
        SinkLog.i(TAG, "stop without protocol msg");
        ServerTaskManager.getInstance().syncPlayState();
    }

    public void stop(String sourceID, boolean complete) {
        sender.stop(sourceID, complete);
    }

    public void complete(String sourceID) {
        sender.complete(sourceID);
    }
}
