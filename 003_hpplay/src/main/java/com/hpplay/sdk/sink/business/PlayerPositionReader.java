package com.hpplay.sdk.sink.business;

import android.os.Looper;
import android.text.TextUtils;

import com.hpplay.sdk.sink.business.player.IMediaPlayer;
import com.hpplay.sdk.sink.player.PlaySpeedManager;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Polls the player position on the main looper about once a second and applies skip and stop
 * rules.
 */
public class PlayerPositionReader {
    private static final int READ_INTERVAL = 1000;
    private final String logTag = "PlayerPositionReader";
    IMediaPlayer player;
    LBHandler handler;
    int position, duration;
    private List<PlayerPositionListener> listeners = new ArrayList<>();
    /**
     * -1 means unset; only values above 0 take effect.
     */
    int skipBeginPosition = -1;
    int skipEndOffset = -1;
    int stopPosition = -1;
    boolean skippedBegin = false;
    boolean skippedEnd = false;
    private final Runnable readRunnable = new PositionPollTask(this);

    public PlayerPositionReader() {
        handler = new LBHandler(Looper.getMainLooper(), logTag);
        position = 0;
        duration = 0;
        skipBeginPosition = -1;
        skipEndOffset = -1;
        stopPosition = -1;
        skippedBegin = false;
        skippedEnd = false;
    }

    public void setPlayer(IMediaPlayer player) {
        this.player = player;
    }

    public void setStopPosition(int position) {
        // Values of zero or less are ignored and keep the previous stop position.
        if (position > 0) {
            stopPosition = position;
        }

    }

    public void startRead(OutParameters playInfo) {
        SinkLog.i(logTag, "startRead");
        // Stop first so a repeated start never queues a second poll loop.
        stopRead();
        handler.post(readRunnable);
        // Skip positions load only when the PlaySpeedManager url id matches playInfo.urlID;
        // otherwise the earlier values stay.
        loadSkipPositions(playInfo);
    }

    public void stopRead() {
        SinkLog.i(logTag, "stopRead");
        handler.removeCallbacks(readRunnable);
    }

    /**
     * 通知进度变更
     *
     * @param position
     */
    public void notifyPositionChanged(int position) {
        // The list is iterated on the polling thread; adding or removing during a callback would
        // throw ConcurrentModificationException.
        for (PlayerPositionListener listener : listeners) {
            if (listener != null) {
                listener.onChangePosition(position);
            }
        }
    }

    public void addListener(PlayerPositionListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlayerPositionListener listener) {
        try {
            // The exception is caught and logged, so removal never throws to the caller.
            listeners.remove(listener);
        } catch (Exception e) {
            SinkLog.w(logTag, e);
        }
    }

    public void clearListeners() {
        if (null != listeners) {
            listeners.clear();
        }
    }

    public void loadSkipPositions(OutParameters playInfo) {
        PlaySpeedManager playSpeedManager = PlaySpeedManager.getInstance();
        if (playInfo != null && !TextUtils.isEmpty(playSpeedManager.getUrlId()) && playSpeedManager.getUrlId().equals(playInfo.urlID)) {
            skipBeginPosition = playSpeedManager.getSkipBegin();
            skipEndOffset = playSpeedManager.getSkipEnd();
        }
    }

    public int getPosition() {
        return position;
    }

    public int getDuration() {
        return duration;
    }
}
