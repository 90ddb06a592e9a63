/*
 * Process-wide holder for a playback rate tied to one source, identified by its IP and protocol,
 * plus a media URL and connect and read timeouts. Callers store a rate with setSourceAndRate and
 * later use matchesSource to check whether a new session comes from the same source before reusing
 * getRate. Setting connection parameters converts seconds to milliseconds and asks the current
 * play controller to refresh its track.
 */
package com.hpplay.sdk.sink.player;

import android.text.TextUtils;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.protocol.OutParameters;

public class PlaySpeedManager {

    private static PlaySpeedManager instance = null;
    private String mediaUrl = null;
    private int connectTimeoutMs = -1;
    private int readTimeoutMs = -1;
    private String sourceKey;
    private float rate;

    private PlaySpeedManager() {
    }

    public static synchronized PlaySpeedManager getInstance() {
        if (instance == null) {
            instance = new PlaySpeedManager();
        }
        return instance;
    }


    public void setSourceAndRate(OutParameters outParameters, float rate) {
        sourceKey = buildSourceKey(outParameters);
        this.rate = rate;
    }

    public float getRate() {
        return rate;
    }

    public boolean matchesSource(OutParameters outParameters) {
        // False for a null argument, and until setSourceAndRate has stored a key.
        if (outParameters == null || TextUtils.isEmpty(sourceKey)) {
            return false;
        }
        String key = buildSourceKey(outParameters);
        return sourceKey.equals(key);
    }


    private static String buildSourceKey(OutParameters outParameters) {
        // An IP A with protocol P gives the key "A/P", so any source with the same IP and protocol
        // matches.
        return outParameters.sourceIp + "/" + outParameters.protocol;
    }

    public void setConnectionParams(String mediaUrl, int connectTimeoutInS, int ioTimeoutInS) {
        this.mediaUrl = mediaUrl;   //超时值由s换算为ms
        // Only positive values are scaled: 5 becomes 5000 ms, while 0 or -1 are stored as given.
        this.readTimeoutMs = ioTimeoutInS > 0 ? ioTimeoutInS * 1000 : ioTimeoutInS;
        this.connectTimeoutMs = connectTimeoutInS > 0 ? connectTimeoutInS * 1000 : connectTimeoutInS;
        // reload track
        PlayController controller = UISession.getInstance().getPlayController();
        if (controller != null) {
            controller.refreshTrack();
        }
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public int getConnectTimeoutMs() {
        return connectTimeoutMs;
    }

    public int getReadTimeoutMs() {
        return readTimeoutMs;
    }

    /**
     * Drops the singleton, so the next getInstance starts over with -1 timeouts, no source key and
     * a rate of 0.
     */
    public static void reset() {
        instance = null;
    }

}
