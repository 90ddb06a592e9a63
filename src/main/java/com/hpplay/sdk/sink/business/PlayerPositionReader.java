/*
 * Polls the player's current position through a self-reposting runnable on a main-looper
 * LBHandler, passes each reading to the registered listeners, and applies skip rules. The rules
 * finish the UI when a positive play duration is reached, seek once past a configured begin
 * segment, and seek once to the end when the remaining time falls within the end segment.
 * startRead clears any pending poll, starts a new chain and loads begin/end values from
 * PlayerSetting when its urlID matches. stopRead cancels polling. setPlayer must come before
 * startRead, or the first poll logs and stops.
 */
package com.hpplay.sdk.sink.business;

import android.os.Looper;
import android.text.TextUtils;

import com.hpplay.sdk.sink.business.player.IMediaPlayer;
import com.hpplay.sdk.sink.player.PlayerSetting;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;

import java.util.ArrayList;
import java.util.List;

public class PlayerPositionReader {
    private final String TAG = "PlayerPositionReader";

    /**
     * Listeners are called in insertion order on each poll; null is rejected on add, but the same
     * listener can be added twice.
     */
    private List<OnChangeListener> mListenerList = new ArrayList<>();
    /**
     * Delay passed to postDelayed between polls.
     */
    private static final int UPDATE_INTERVAL = 1000;

    IMediaPlayer mPlayer;
    LBHandler mHandler = new LBHandler(Looper.getMainLooper(), "PlayerPositionReader");

    int mLastPosition = 0;
    int mDuration = 0;

    /**
     * -1 means unset; begin, end and play duration only take effect when positive.
     */
    int mBeginPosition = -1;
    int mEndPosition = -1;
    int mPlayDuration = -1;
    /**
     * Each skip fires at most once; nothing here resets these flags or mDuration, so a later
     * startRead on the same reader will not skip again.
     */
    boolean mHasSkipBegin = false;
    boolean mHasSkipEnd = false;

    public void setPlayer(IMediaPlayer player) {
        mPlayer = player;
    }

    public void setPlayDuration(int duration) {
        if (duration > 0) {
            mPlayDuration = duration;
        }
    }

    private Runnable mPositionRunnable = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the polling chain.
            if (mPlayer == null) {
                SinkLog.w(TAG, "mPlayer is null,stop");
                return;
            }
            mLastPosition = mPlayer.getCurrentPosition();
            updatePosition(mLastPosition);
            // Duration is asked for until the player gives a positive value, then cached.
            if (mDuration <= 0) {
                mDuration = mPlayer.getDuration();
            }
            try {
                // Example: a play duration of 60000 with a duration of 120000 finishes the UI once
                // the position reaches 60000; a limit not below the duration is ignored, and the
                // poll keeps running.
                if (mPlayDuration > 0 && mPlayDuration < mDuration && mLastPosition >= mPlayDuration) {
                    SinkLog.i(TAG, "stop video:" + mLastPosition + "/" + mPlayDuration);
                    UILife.getInstance().finish();
                }
                // The begin skip wins over the end skip: begin 5000 at position 1000 seeks to
                // 5000; end 10000 with duration 120000 seeks to 120000 once the position reaches
                // 110000.
                if (!mHasSkipBegin && mBeginPosition > 0 && mLastPosition < mBeginPosition) {
                    mHasSkipBegin = true;
                    mPlayer.seekTo(mBeginPosition);
                    SinkLog.i(TAG, "skip video begin:" + mLastPosition + "/" + mDuration);
                } else if (!mHasSkipEnd && mEndPosition > 0 && mDuration > 0 && mLastPosition >= mDuration - mEndPosition) {
                    mHasSkipEnd = true;
                    SinkLog.i(TAG, "skip video end:" + mLastPosition + "/" + mDuration);
                    mPlayer.seekTo(mDuration);
                }
            } catch (Exception e) {
                SinkLog.w(TAG, "skip e:" + e.getMessage());
            }
            mHandler.postDelayed(this, UPDATE_INTERVAL);
        }
    };

    public void startRead(OutParameters outParameters) {
        SinkLog.i(TAG, "startRead");
        // Clearing pending callbacks first stops repeated startRead calls from running two polling
        // chains at once.
        stopRead();
        mHandler.post(mPositionRunnable);
        updateBeginAndEndPos(outParameters);
    }

    public void stopRead() {
        SinkLog.i(TAG, "stopRead");
        mHandler.removeCallbacks(mPositionRunnable);
    }

    public void updatePosition(int position) {
        for (OnChangeListener onChangeListener : mListenerList) {
            if (onChangeListener != null) {
                onChangeListener.onChangePosition(position);
            }
        }
    }

    public void addListener(OnChangeListener onChangeListener) {
        if (onChangeListener != null) {
            mListenerList.add(onChangeListener);
        }
    }

    public void removeListener(OnChangeListener onChangeListener) {
        try {
            mListenerList.remove(onChangeListener);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public void clearListener() {
        if (mListenerList != null) {
            mListenerList.clear();
        }
    }

    public void updateBeginAndEndPos(OutParameters outParameters) {
        PlayerSetting playSetting = PlayerSetting.getInstance();
        // Fields are only overwritten on a urlID match, so a mismatch leaves the previous
        // begin/end values in place.
        if (outParameters != null &&
                !TextUtils.isEmpty(playSetting.getUrlID())
                && playSetting.getUrlID().equals(outParameters.urlID)) {
            mBeginPosition = playSetting.getVideoBegin();
            mEndPosition = playSetting.getVideoEnd();
        }
    }

    public interface OnChangeListener {
        public void onChangePosition(int position);
    }

    public int getLastPosition() {
        return mLastPosition;
    }

    public int getDuration() {
        return mDuration;
    }
}
