/*
 * Carries a play or pause command for one mirror stream between sink and sender, as JSON with
 * manifest version 26. formJson parses an incoming message, and toJson writes the same three
 * fields plus the version.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class MirrorControlBean extends BaseBean {

    public static final String TAG = "MirrorControlBean";
    /**
     * SINK_REQUEST and SOURCE_REPLAY are the values of actionType; MIRROR_PLAY and MIRROR_PAUSE
     * are the values of action.
     */
    public static final int SINK_REQUEST = 0;
    public static final int SOURCE_REPLAY = 1;

    public static final int MIRROR_PLAY = 1;
    public static final int MIRROR_PAUSE = 0;

    public String uri;//uri 标识该音视频消息应用的投屏流来向
    public int actionType; //0：接收端向发送端发的控制消息，1：发送端回复接收端发的控制消息
    public int action; //0：plyler.pause() ，1 ：player.play()

    public MirrorControlBean() {
        manifestVer = 26;
    }

    public static MirrorControlBean formJson(String value) {
        MirrorControlBean bean = null;
        try {
            // Missing keys become "" for uri and 0 for the ints, so an absent action reads as
            // MIRROR_PAUSE. Unparseable input returns null, because the bean is created only after
            // parsing succeeds.
            JSONObject jsonObject = new JSONObject(value);
            bean = new MirrorControlBean();
            bean.uri = jsonObject.optString("uri");
            bean.actionType = jsonObject.optInt("actionType");
            bean.action = jsonObject.optInt("action");
        } catch (Exception e) {
            SinkLog.w("FloatMirrorBean", e);
        }
        return bean;
    }


    public String toJson() {
        String result = "";
        try {
            JSONObject j = new JSONObject();
            j.put("manifestVer", manifestVer);
            j.put("uri", uri);
            j.put("actionType", actionType);
            j.put("action", action);
            result = j.toString();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return result;
    }
}
