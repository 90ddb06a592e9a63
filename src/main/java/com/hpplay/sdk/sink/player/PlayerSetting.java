package com.hpplay.sdk.sink.player;

import android.text.TextUtils;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Process-wide playback settings that outlive one player: the speed the user chose (with the source
 * it was chosen for) and the begin/end skips the sender set for a urlID. Dropped by
 * releaseInstance when the service ends.
 */
public class PlayerSetting {
    private static final String TAG = "PlayerSetting";
    private static PlayerSetting sInstance;

    private float mPlaySpeed = 1.0f;
    private String mSpeedUrlID;
    private String mSpeedUrl;
    private String mUrlID;
    private int mVideoBegin;
    private int mVideoEnd;

    public static synchronized PlayerSetting getInstance() {
        if (sInstance == null) {
            sInstance = new PlayerSetting();
        }
        return sInstance;
    }

    public static synchronized void releaseInstance() {
        sInstance = null;
    }

    public float getPlaySpeed() {
        return mPlaySpeed;
    }

    /**
     * A speed chosen with no source in play: it is kept, but no later push counts as the same
     * source.
     */
    public void setPlaySpeed(float speed) {
        setPlaySpeed(null, speed);
    }

    public void setPlaySpeed(OutParameters playInfo, float speed) {
        SinkLog.i(TAG, "setPlaySpeed " + speed);
        mPlaySpeed = speed;
        mSpeedUrlID = playInfo == null ? null : playInfo.urlID;
        mSpeedUrl = playInfo == null ? null : playInfo.getPlayUrl();
    }

    /**
     * Whether playInfo is the source the speed was chosen for: the same urlID when both have one,
     * else the same play URL.
     */
    public boolean isSameSource(OutParameters playInfo) {
        if (playInfo == null) {
            return false;
        }
        if (!TextUtils.isEmpty(mSpeedUrlID) && !TextUtils.isEmpty(playInfo.urlID)) {
            return mSpeedUrlID.equals(playInfo.urlID);
        }
        return !TextUtils.isEmpty(mSpeedUrl) && mSpeedUrl.equals(playInfo.getPlayUrl());
    }

    public void setVideoBeginAndEnd(String urlID, int begin, int end) {
        SinkLog.i(TAG, "setVideoBeginAndEnd " + urlID + " begin: " + begin + " end: " + end);
        mUrlID = urlID;
        mVideoBegin = begin;
        mVideoEnd = end;
    }

    public String getUrlID() {
        return mUrlID;
    }

    public int getVideoBegin() {
        return mVideoBegin;
    }

    public int getVideoEnd() {
        return mVideoEnd;
    }
}
