package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

/**
 * Sender asks for the floating mirror window.
 */
public class FloatMirrorBean extends BaseBean {

    /**
     * Returns null when the message is not valid json.
     */
    public static FloatMirrorBean formJson(String json) {
        try {
            new JSONObject(json);
            FloatMirrorBean bean = new FloatMirrorBean();
            JsonWrapper.fillObjectFields(json, bean);
            return bean;
        } catch (Exception e) {
            SinkLog.w("FloatMirrorBean", e);
        }
        return null;
    }
}
