package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

/**
 * Sender asks to open (1) or close (0) the private audio channel, on the given port.
 */
public class AudioSecretBean extends BaseBean {
    public int action;
    public int port;

    /**
     * Returns null when the message is not valid json.
     */
    public static AudioSecretBean formJson(String json) {
        try {
            new JSONObject(json);
            AudioSecretBean bean = new AudioSecretBean();
            JsonWrapper.fillObjectFields(json, bean);
            return bean;
        } catch (Exception e) {
            SinkLog.w("AudioSecretBean", e);
        }
        return null;
    }
}
