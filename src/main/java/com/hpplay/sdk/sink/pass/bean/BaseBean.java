package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

/**
 * Body of a pass-through message: every body carries the version of its manifest.
 */
public class BaseBean {
    public int manifestVer;

    /**
     * Reads only the manifest version of a body; returns null when the body is not valid json.
     */
    public static BaseBean formJson(String json) {
        try {
            new JSONObject(json);
            BaseBean bean = new BaseBean();
            JsonWrapper.fillObjectFields(json, bean);
            return bean;
        } catch (Exception e) {
            SinkLog.w("BaseBean", e);
        }
        return null;
    }
}
