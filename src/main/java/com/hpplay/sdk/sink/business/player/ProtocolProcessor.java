/*
 * Filters player events before they reach the bridge through ProtocolSender. A single isSeeking
 * flag, set by seekStart or reopen and cleared by seekComplete or the next onPrepared, causes
 * start, pause and further seekStart calls to be dropped while a seek is in flight. stop(key) only
 * syncs play state with the task manager, while stop(key, force) only sends the bridge stop.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class ProtocolProcessor {
    private final String TAG = "ProtocolProcessor";
    private ProtocolSender mProtocolSender;
    private boolean isSeeking = false;

    public ProtocolProcessor() {
        mProtocolSender = new ProtocolSender();
    }

    /**
     * Reopening counts as a seek start, so start and pause are muted until the player prepares
     * again.
     */
    public void reopen(OutParameters info, int position) {
        seekStart(info.getKey(), position);
    }

    public void onPrepared(OutParameters info, IPlayer mMediaPlayer) {
        int duration = mMediaPlayer.getDuration();
        updateVolume(info.getKey());
        // After a reopen the flag is cleared, and the duration is still sent unless the protocol
        // is PROTOCOL_LELINK_FP.
        if (isSeeking) {
            SinkLog.i(TAG, "onPrepared duration msg ignore, isSeeking");
            isSeeking = false;
            if (info.protocol != Bridge.PROTOCOL_LELINK_FP) {
                sendDuration(info, duration);
            }
        } else {
            sendDuration(info, duration);
        }
    }

    private void sendDuration(OutParameters info, int duration) {
        // Ads and non-URL casts never report a duration.
        if (!info.isAD && info.castType == Bridge.CASTTYPE_URL) {
            SinkLog.i(TAG, "onPrepared setDuration");
            mProtocolSender.setDuration(info.getKey(), duration);
        }
    }

    //发送投屏协议 通知进度等信息
    public void setInfo(String key, int info, int extra) {
        SinkLog.i(TAG, "setInfo");
        mProtocolSender.setInfo(key, info, extra);
    }

    public void pause(String key) {
        if (isSeeking) {
            SinkLog.i(TAG, "pause msg ignore, isSeeking");
        } else {
            SinkLog.i(TAG, "pause");
            mProtocolSender.pause(key);
            // Play state is synced only when the message was actually sent.
            ServerTaskManager.getInstance().syncPlayState();
        }
    }

    public void start(String key) {
        if (isSeeking) {
            SinkLog.i(TAG, "start msg ignore, isSeeking");
        } else {
            SinkLog.i(TAG, "start");
            mProtocolSender.start(key);
            ServerTaskManager.getInstance().syncPlayState();
        }
    }

    public void seekStart(String key, int position) {
        // A second seekStart during a seek is dropped, so the bridge sees one start per seek.
        if (isSeeking) {
            SinkLog.i(TAG, "seekStart msg ignore, isSeeking");
        } else {
            SinkLog.i(TAG, "seekStart");
            isSeeking = true;
            mProtocolSender.seekStart(key, position);
        }
    }

    public void seekComplete(String key, int position) {
        SinkLog.i(TAG, "seekComplete");
        // Clears the flag even if no seekStart was sent, and always forwards the completion.
        isSeeking = false;
        mProtocolSender.seekComplete(key, position);
    }


    public void updateVolume(String key) {
        mProtocolSender.updateVolume(key);
    }

    public void stop(String key) {
        SinkLog.i(TAG, "stop without protocol msg");
        ServerTaskManager.getInstance().syncPlayState();
    }

    public void stop(String key, boolean forceStopConnect) {
        mProtocolSender.stop(key, forceStopConnect);
    }

    public void complete(String key) {
        mProtocolSender.complete(key);
    }
}
