/*
 * Reports a connection event for a stream URI prefix as JSON with manifest version 27. The nested
 * msg is written as its own object holding the stop reason.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class PCEventBean extends BaseBean {

    private static final String TAG = "PCEventBean";

    /**
     * URI的前缀
     */
    public String uri;
    /**
     * 0表示message丢包
     * 1表示media丢包
     * 2表示信令超时
     * 3正常退出
     */
    public int event;
    /**
     * 只在服务端主动回复时生效
     */
    public EventMessage msg;

    public PCEventBean() {
        manifestVer = 27;
    }


    public String toJson() {
        String result = "";
        try {
            JSONObject j = new JSONObject();
            j.put("manifestVer", manifestVer);
            j.put("uri", uri);
            j.put("event", event);
            // msg must be set before calling toJson. A null msg throws here; the exception is
            // caught and logged, and the whole result is the empty string.
            j.put("msg", msg.toJson());
            result = j.toString();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return result;
    }

    public static class EventMessage {
        public int stopReason;//只有在event==3的时候代表退出原因，0正常挂断，1同音频源退出

        /**
         * Returns null instead of a partial object if the put fails.
         */
        public JSONObject toJson() {
            JSONObject j = null;
            try {
                j = new JSONObject();
                j.put("stopReason", stopReason);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
                j = null;
            }
            return j;
        }

    }
}
