/*
 * Sends a pass-through message to another user through a cloud HTTP endpoint.
 * sendPassThroughMessage prefixes the message with an 8-character hex type and adds a trace id
 * when one is reported. It wraps the result in a JSON body with the session's uid, app id and
 * token, then posts it through AsyncManager with a PassSendListener. handleSendResult parses a
 * reply body and starts a new auth task when the status is 401.
 */
package com.hpplay.sdk.sink.pass;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.cloud.AuthSdkManager;
import com.hpplay.sdk.sink.cloud.CloudApiConfig;
import com.hpplay.sdk.sink.common.datareport.ImEventReporter;
import com.hpplay.sdk.sink.jsonwrapper.JsonObjectWrapper;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.Arrays;

public class NetCastPassSender {
    private final String logTag = "NetCastPassSender";
    private Context context;

    public NetCastPassSender(Context context) {
        this.context = context;
    }

    public void sendPassThroughMessage(String sourceUid, int messageType, final String msg) {
        // A null or empty sourceUid means there is no recipient, so nothing is sent and only a
        // warning is logged.
        if (!TextUtils.isEmpty(sourceUid)) {
            // content is "<8-digit hex type>,<message>"
            String type = Integer.toHexString(messageType);
            // Example: messageType 26 gives "1a", which is padded to "0000001a". Negative types
            // already give 8 hex digits and pass through unchanged.
            type = padHexToLength(type, 8);
            String traceMsg = ImEventReporter.getInstance().reportTraceMsg(sourceUid, "/PassThrough");
            String msgContent = msg;
            // The trace id is merged into the message only when a trace message comes back;
            // otherwise msg is sent as is.
            if (!TextUtils.isEmpty(traceMsg)) {
                msgContent = ImEventReporter.getInstance().addTraceId(traceMsg, msg);
            }
            String content = type + "," + msgContent;

            final JsonObjectWrapper json = new JsonObjectWrapper();
            json.put("suid", Session.getInstance().getUid());
            json.put("ruid", sourceUid);
            json.put("appid", Session.getInstance().mAppId);
            json.put("token", Session.getInstance().mToken);
            json.put("content", content);
            json.put("ver", "2.0");
            String jsonStr = json.toString();
            SinkLog.i(logTag, "sendMsg " + jsonStr.length() + " sourceUid: " + " " + sourceUid);
            AsyncHttpParameter parameter = new AsyncHttpParameter(CloudApiConfig.passThroughUrl, jsonStr);
            parameter.in.requestMethod = 1;
            // Queued under the name "sndMsg" without parallel execution; the listener is given
            // this sender, the trace message and the recipient.
            AsyncManager.getInstance().exeHttpTaskWithoutParallel("sndMsg", parameter, new PassSendListener(this, traceMsg, sourceUid));
        } else {
            SinkLog.w(logTag, "sendMsg can not find cast user info");
        }
    }

    /**
     * Empty replies are ignored, and parse errors are caught and logged, so a malformed reply
     * never throws to the caller.
     */
    final void handleSendResult(String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                JsonObjectWrapper json = new JsonObjectWrapper(content);
                int status = json.optInt("status");
                SinkLog.i(logTag, "sendMsg,status: " + status);
                // A 401 status logs the data field and starts a new auth task; any other status is
                // only logged.
                if (status == 401) {
                    SinkLog.i(logTag, "sendMsg,fail: " + json.optString("data"));
                    AuthSdkManager.getInstance().startAuthTask();
                }
            } catch (Exception e) {
                SinkLog.w(logTag, e);
            }
        }
    }

    /**
     * Left-pads with ASCII '0' bytes (0x30) by copying the hex bytes into the right end of a
     * '0'-filled array, e.g. "7" with length 8 becomes "00000007". Strings already at or above the
     * length come back unchanged. Hex digits are single-byte, so byte and character counts match.
     */
    private String padHexToLength(String hex, int length) {
        if (hex.length() < length) {
            byte[] lengthArr = new byte[length];
            byte[] desArr = hex.getBytes();
            Arrays.fill(lengthArr, (byte) 0x30);
            System.arraycopy(desArr, 0, lengthArr, length - desArr.length, desArr.length);
            return new String(lengthArr);
        }
        return hex;
    }
}
