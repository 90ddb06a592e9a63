/*
 * Answers a playback-speed query with JSON holding the manifest version and a rate. A positive
 * preset rate is sent unchanged. Otherwise toJson looks up the current PlayController and player
 * view, stores the resolved rate or error code in the rate field and serializes it through
 * makeJson.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.business.BusinessManager;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

import org.json.JSONObject;

public class PlayerRateBean extends BaseBean {
    private static final String TAG = "PlayerRateBean";

    /**
     * 播放器的rate
     * -1 倍速不支持，该播放器对象不支持该功能
     * -2 无法获取到播放器
     */
    public float rate = -1;


    public PlayerRateBean(int manifestVer) {
        this.manifestVer = manifestVer;
    }

    public PlayerRateBean(int manifestVer, float rate) {
        this(manifestVer);
        this.rate = rate;
    }

    public String toJson() {
        // Zero and the negative codes fall through to a fresh query, so a bean holding -1 or -2
        // queries the player again on every call.
        if (rate > 0) {
            return makeJson(rate);
        }
        PlayController playController = BusinessManager.getInstance().getPlayController();
        if (playController == null) {
            float rate = -2f;
            SinkLog.w(TAG, "query result : PlayController is null");
            this.rate = rate;
            return makeJson(rate);
        }
        OutParameters out = playController.getOutParameters();
        // Only castType 1 together with mimeType 102 gets a real rate; any other combination
        // reports -1.
        if (out.castType != 1 || out.mimeType != 102) {
            float rate = -1f;
            SinkLog.w(TAG, "query result : only url video is supposed");
            this.rate = rate;
            return makeJson(rate);
        }

        AbsPlayerView playerView = playController.getPlayerView();
        if (playerView == null) {
            float rate = -2;
            SinkLog.w(TAG, "query result : PlayerView is null");
            this.rate = rate;
            return makeJson(rate);
        }
        // A rate of 0 from the player view cannot be used as a speed, so it is reported as 1.
        float rate = playerView.getRate();
        if (SinkUtils.compareDouble(rate, 0.0) == 0) {
            SinkLog.w(TAG, "query result : system player is not supposed");
            rate = 1;
        }
        this.rate = rate;
        return makeJson(rate);
    }

    private String makeJson(float r) {
        String result = "";
        try {
            JSONObject j = new JSONObject();
            j.put("manifestVer", manifestVer);
            j.put("rate", r);
            result = j.toString();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return result;
    }
}
