package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

/**
 * Host setting changed on the sender: action picks the setting, value its value.
 */
public class SourceHostSetBean extends BaseBean {
    public int action;
    public String value;
    public String tu;

    /**
     * Returns null when the message is not valid json.
     */
    public static SourceHostSetBean formJson(String json) {
        try {
            new JSONObject(json);
            SourceHostSetBean bean = new SourceHostSetBean();
            JsonWrapper.fillObjectFields(json, bean);
            return bean;
        } catch (Exception e) {
            SinkLog.w("SourceHostSetBean", e);
        }
        return null;
    }
}
