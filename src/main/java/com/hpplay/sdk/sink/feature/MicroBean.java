/*
 * Keeps one message's raw json text together with its content field. formJson stores the text
 * before parsing, so the text survives even when parsing fails. passSession is never set here and
 * is left for the caller.
 */
package com.hpplay.sdk.sink.feature;

import org.json.JSONObject;

/**
 * A microphone message from a sender.
 */
public class MicroBean {
    public String passSession;
    public String msg;
    public String json;

    public static MicroBean formJson(String json) {
        MicroBean bean = new MicroBean();
        bean.json = json;
        try {
            bean.msg = new JSONObject(json).optString("content");
        } catch (Exception e) {
            // not json, msg stays empty
        }
        return bean;
    }

    @Override
    public String toString() {
        return "MicroBean{passSession='" + passSession + "', msg='" + msg + "'}";
    }
}
