/*
 * Holds one pass-through session's id, its mode and the message ids the peer declared, and answers
 * whether a given message id may be sent to it. The constructor splits the param string into
 * key-value pairs kept in params. isSupportMessage picks a fixed default set by mode (1 or 2) and
 * otherwise looks the id up as a key in params. Any other mode logs a warning and reports the
 * message as unsupported.
 */
package com.hpplay.sdk.sink.pass;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.HashMap;
import java.util.Map;

/**
 *  投屏消息传过来的支持小平台消息列表，需要自己填写默认值
 */

public class PassSessionBean {
    private final String tag = "PassSessionBean";

    public String sessionId;
    public int mode;
    public Map<String, String> params = new HashMap<>();


    public PassSessionBean(String sessionId, int mode, String param) {
        this.sessionId = sessionId;
        this.mode = mode;
        // Entries are separated by ';' and a key from its value by ','; for example "5,1;7,0"
        // gives params {5=1, 7=0}. Entries without exactly one comma, such as "8" or "9,1,2", are
        // skipped, and a null param throws here.
        String[] strings = param.split(";");
        for (String s : strings) {
            String[] temp = s.split(",");
            if (temp.length == 2) {
                params.put(temp[0], temp[1]);
            }
        }
    }

    public boolean isSupportMessage(int messageId) {
        boolean result = false;
        switch (mode) {
            case 1:
                result = isLegacyMessageSupported(messageId);
                break;
            case 2:
                result = isMirrorMessageSupported(messageId);
                break;
            default:
                SinkLog.w(tag, "isSupportMessage never should be here");
                break;
        }
        return result;
    }

    private boolean isMirrorMessageSupported(int messageId) {
        boolean result = false;
        switch (messageId) {
            // 默认支持的消息
            case -1:
            case 11:
            case 23:
            case 31:
            case 100:
            case 10000:
                result = true;
                break;
            default:
                // Ids outside the defaults count as supported only when the peer listed them as a
                // key; the value is never checked, so "12,0" still makes 12 supported.
                result = params.containsKey(String.valueOf(messageId));
                break;
        }
        return result;
    }

    /**
     * Mode 1's default set is wider than mode 2's: it adds 3, 4, 9, 10 and 29.
     */
    private boolean isLegacyMessageSupported(int messageId) {
        boolean result = false;
        switch (messageId) {
            // 默认支持的消息
            case -1:
            case 3:
            case 4:
            case 9:
            case 10:
            case 11:
            case 23:
            case 29:
            case 100:
            case 10000:
                result = true;
                break;
            default:
                result = params.containsKey(String.valueOf(messageId));
                break;
        }
        return result;
    }

}
