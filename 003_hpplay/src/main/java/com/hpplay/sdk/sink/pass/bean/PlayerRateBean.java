/*
 * Builds the JSON reply to a playback-rate query. It holds a manifest version and a rate. A
 * positive rate given at construction is returned as is. Otherwise toJson reads the live rate from
 * the current PlayController and its player view, stores the result in rate, and serializes it
 * through makeJson.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import org.json.JSONObject;

public class PlayerRateBean extends BaseBean {
    private static final String TAG = "PlayerRateBean";

    /**
     * -1 means no rate is known yet; toJson only skips the live lookup when this is above zero.
     */
    public float rate = -1;

    public PlayerRateBean(int manifestVer) {
        super();
        this.manifestVer = manifestVer;
    }

    public PlayerRateBean(int manifestVer, float rate) {
        this(manifestVer);
        this.rate = rate;
    }

    public String toJson() {
        // A preset positive rate, such as 1.5 from the second constructor, short-circuits the
        // query entirely.
        if (rate > 0) {
            return makeJson(rate);
        }
        PlayController playController = UISession.getInstance().getPlayController();
        if (null == playController) {
            SinkLog.w(TAG, "query result : PlayController is null");
            // -2 marks that there is no controller to ask, which is distinct from the -1 used for
            // unsupported content.
            rate = -2;
            return makeJson(rate);
        }
        OutParameters outParameters = playController.getPlayInfo();
        // Only this castType/mimeType pair is queried; every other pair reports -1.
        if (outParameters.castType == 1 && outParameters.mimeType == 102) {
            AbsPlayerView playerView = playController.getPlayerView();
            if (null == playerView) {
                SinkLog.w(TAG, "query result : PlayerView is null");
                rate = -2;
                return makeJson(rate);
            }
            float speed = playerView.getSpeed();
            // A speed equal to 0.0 is reported as normal speed 1.0 rather than as zero.
            if (Utils.compareTo(speed, 0.0) == 0) {
                SinkLog.w(TAG, "query result : system player is not supposed");
                rate = 1.f;
            } else {
                rate = speed;
            }
        } else {
            SinkLog.w(TAG, "query result : only url video is supposed");
            rate = -1.f;
        }
        return makeJson(rate);
    }

    private String makeJson(float rate) {
        // Returns an empty string if JSON building throws, so callers must handle "" as well as a
        // JSON object.
        String content = "";
        try {
            JSONObject object = new JSONObject();
            object.put("manifestVer", manifestVer);
            object.put("rate", rate);
            content = object.toString();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return content;
    }
}
