package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

/**
 * Action on the floating mirror window.
 */
public class FloatMirrorActionBean extends BaseBean {
    public int action;

    /**
     * Returns null when the message is not valid json.
     */
    public static FloatMirrorActionBean formJson(String json) {
        try {
            new JSONObject(json);
            FloatMirrorActionBean bean = new FloatMirrorActionBean();
            JsonWrapper.fillObjectFields(json, bean);
            return bean;
        } catch (Exception e) {
            SinkLog.w("FloatMirrorActionBean", e);
        }
        return null;
    }
}
