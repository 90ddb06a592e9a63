/*
 * Describes a reverse-control setup: a status, the peer ip, TCP and UDP channel ports and how
 * touch events are encoded. fromJson parses these five fields and toJson writes the same five.
 * toString formats them together with manifestVer for logging.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ReverseControlBean extends BaseBean {
    private static final String TAG = "ReverseControlBean";

    /**
     * codes of ReverseControlBean ok:
     * {@code status} == {@link #STATUS_SUCCESS}
     * 1.标识反向控制初始化成功
     * 2.表示反向控制逻辑退出
     */
    public static final int STATUS_SUCCESS = 0;

    /**
     * codes of ReverseControlBean fail:
     * {@code status} == {@link #STATUS_FAILED}
     * 1.标识反向控制初始化失败
     * 2.表示反向控制逻辑退出
     */
    public static final int STATUS_FAILED = -1;

    /**
     * codes of TouchEventType
     * 0 原始的触摸事件拼接{@link ReverseControlBean#TOUCH_EVENT_TYPE_RAW}
     * 1 双指触摸事件{@link ReverseControlBean#TOUCH_EVENT_TYPE_WRAP}
     * 2 原始的触摸事件拼接且加了缩放{@link ReverseControlBean#TOUCH_EVENT_TYPE_RAW_AND_SCALE}
     */
    public static final int TOUCH_EVENT_TYPE_RAW = 0;
    public static final int TOUCH_EVENT_TYPE_WRAP = 1;
    public static final int TOUCH_EVENT_TYPE_RAW_AND_SCALE = 2;

    public String ip;

    public int status;

    public int tcpChannelPort;
    public int udpChannelPort;
    public int touchEventType;


    public static ReverseControlBean fromJson(String value) {
        ReverseControlBean bean = null;
        try {
            // Here the bean is created before parsing, so it is reset to null on JSONException to
            // make malformed input return null. Missing keys become 0 or "", so an absent status
            // reads as STATUS_SUCCESS.
            bean = new ReverseControlBean();
            JSONObject jsonObject = new JSONObject(value);
            bean.status = jsonObject.optInt("status");
            bean.ip = jsonObject.optString("ip");
            bean.tcpChannelPort = jsonObject.optInt("tcpChannelPort");
            bean.udpChannelPort = jsonObject.optInt("udpChannelPort");
            // manifestVer is not read, so it keeps whatever value BaseBean gives it.
            bean.touchEventType = jsonObject.optInt("touchEventType");
        } catch (JSONException e) {
            SinkLog.w(TAG, e);
            bean = null;
        }
        return bean;
    }

    /**
     * manifestVer is not written here, unlike the other beans in this package; the empty string is
     * returned if a put fails.
     */
    public String toJson() {
        String result = "";
        try {
            JSONObject j = new JSONObject();
            j.put("status", status);
            j.put("ip", ip);
            j.put("tcpChannelPort", tcpChannelPort);
            j.put("udpChannelPort", udpChannelPort);
            j.put("touchEventType", touchEventType);
            result = j.toString();
        } catch (JSONException e) {
            SinkLog.w(TAG, e);
        }
        return result;
    }

    @Override
    public String toString() {
        // Includes manifestVer even though toJson does not, so a log line can show a version that
        // was never put into the JSON.
        final StringBuilder sb = new StringBuilder("ReverseControlBean{");
        sb.append("ip='").append(ip).append('\'');
        sb.append(", status=").append(status);
        sb.append(", tcpChannelPort=").append(tcpChannelPort);
        sb.append(", udpChannelPort=").append(udpChannelPort);
        sb.append(", touchEventType=").append(touchEventType);
        sb.append(", manifestVer=").append(manifestVer);
        sb.append('}');
        return sb.toString();
    }
}
