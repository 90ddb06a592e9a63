/*
 * Builds the JSON answer to a playback rate query from the manifest version and a rate. A positive
 * rate given to the constructor is returned as it is. Otherwise toJson asks the current player and
 * writes the answer back into rate, so a later call reuses a positive result without asking again.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import org.json.JSONObject;

public class PlayerRateBean extends BaseBean {
    private static final String TAG = "PlayerRateBean";
    public float rate = -1.0f;

    public PlayerRateBean(int manifestVer) {
        this.manifestVer = manifestVer;
    }

    public PlayerRateBean(int manifestVer, float rate) {
        this(manifestVer);
        this.rate = rate;
    }

    public String toJson() {
        // Only values above zero count as known. The -1 default, -2 and 0 all lead to a fresh
        // query.
        float f = this.rate;
        if (f > 0.0f) {
            return makeJson(f);
        }
        PlayController playController = UILife.getInstance().getPlayController();
        if (playController == null) {
            SinkLog.w(TAG, "query result : PlayController is null");
            // -2 means no controller or player view was available.
            this.rate = -2.0f;
            return makeJson(-2.0f);
        }
        OutParameters play = playController.getPlayInfo();
        if (play.castType == Bridge.CASTTYPE_URL && play.mimeType == Bridge.MIMETYPE_VIDEO) {
            AbsPlayerView absPlayerView = playController.getVideoMediaPlayer();
            if (absPlayerView == null) {
                SinkLog.w(TAG, "query result : PlayerView is null");
                this.rate = -2.0f;
                return makeJson(-2.0f);
            }
            float rate = absPlayerView.getSpeed();
            // A reported speed of 0 is answered as normal speed 1.0.
            if (Utils.compareTo(rate, 0.0d) == 0) {
                SinkLog.w(TAG, "query result : system player is not supposed");
                this.rate = 1.0f;
            } else {
                this.rate = rate;
            }
        } else {
            SinkLog.w(TAG, "query result : only url video is supposed");
            // -1 means the media is not a URL video.
            this.rate = -1.0f;
        }
        return makeJson(this.rate);
    }

    private String makeJson(float rate) {
        String str = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("manifestVer", this.manifestVer);
            obj.put("rate", rate);
            return obj.toString();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            // If building the JSON fails, the empty string is returned instead of an exception.
            return str;
        }
    }
}
