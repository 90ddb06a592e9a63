/*
 * Sends pass-through messages from this device to a cast user through the cloud pass endpoint and
 * handles the replies. sendPassThroughMessage opens a trace, builds a JSON body and queues a
 * non-parallel "sndMsg" HTTP task. The sender uid, app id and token in that body come from
 * Session. The reply goes to a SendResultListener built from this sender, the trace id and the
 * receiver uid. handleSendResponse and reportPassThroughResult are the package-level handlers for
 * a reply: one can trigger re-authentication and the other closes the trace.
 */
package com.hpplay.sdk.sink.pass;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.cloud.AuthSDK;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.common.datareport.ImEventReporter;
import com.hpplay.sdk.sink.jsonwrapper.JsonObjectWrapper;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.Arrays;

import org.json.JSONObject;

public class NetCastPassSender {

    private final String tag = "NetCastPassSender";
    private Context context;

    public NetCastPassSender(Context context) {
        this.context = context;
    }

    /**
     * Returns -1 for an empty or unparsable reply. optInt yields 0 when the key "status" is
     * absent.
     */
    private int parseStatus(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                return jsonObject.optInt("status");
            } catch (Exception e) {
                SinkLog.w(tag, e);
                return -1;
            }
        }
        return -1;
    }

    /**
     * Closes the trace with 0 for status 200, -1 for an empty or unparsable reply, and the raw
     * status otherwise. A reply without "status" parses to 0 and is therefore reported the same
     * way as success.
     */
    void reportPassThroughResult(String cuid, String traceId, String result) {
        if (TextUtils.isEmpty(result)) {
            ImEventReporter.getInstance().reportTraceMsgEnd(cuid, traceId, "/PassThrough", -1);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.optInt("status");
            SinkLog.online(tag, "reportPassThroughResult status: " + status);
            if (status == 200) {
                ImEventReporter.getInstance().reportTraceMsgEnd(cuid, traceId, "/PassThrough", 0);
                return;
            }
            ImEventReporter.getInstance().reportTraceMsgEnd(cuid, traceId, "/PassThrough", status);
        } catch (Exception e) {
            SinkLog.w(tag, e);
            ImEventReporter.getInstance().reportTraceMsgEnd(cuid, traceId, "/PassThrough", -1);
        }
    }

    public void sendPassThroughMessage(String cuid, int specifiedCastUserStatus, String contentType) {
        if (!TextUtils.isEmpty(cuid)) {
            // Prefixes the content with the status as 8 hex digits. For example, 255 becomes "ff"
            // and then "000000ff". A negative value already has 8 digits, so -1 gives "ffffffff".
            String strSpecifiedCastUserStatus = leftPadZeros(Integer.toHexString(specifiedCastUserStatus), 8);
            String traceId = ImEventReporter.getInstance().reportTraceMsg(cuid, "/PassThrough");
            String traceContent;
            // Without a trace id, the content type is sent unchanged.
            if (!TextUtils.isEmpty(traceId)) {
                traceContent = ImEventReporter.getInstance().addTraceId(traceId, contentType);
            } else {
                traceContent = contentType;
            }
            String content = strSpecifiedCastUserStatus + "," + traceContent;
            JsonObjectWrapper jsonObjectWrapper = new JsonObjectWrapper();
            jsonObjectWrapper.set("suid", Session.getInstance().getUid());
            jsonObjectWrapper.set("ruid", cuid);
            jsonObjectWrapper.set("appid", Session.getInstance().mAppId);
            jsonObjectWrapper.set("token", Session.getInstance().mToken);
            jsonObjectWrapper.set("content", content);
            jsonObjectWrapper.set("ver", "2.0");
            String body = jsonObjectWrapper.toString();
            SinkLog.i(tag, "sendMsg " + body.length() + " sourceUid: " + " " + cuid);

            AsyncHttpParameter hp = new AsyncHttpParameter(CloudAPI.sCloudPass, body);
            hp.in.requestMethod = 1;
            AsyncManager.getInstance().exeHttpTaskWithoutParallel("sndMsg", hp,
                    new SendResultListener(this, traceId, cuid));
        } else {
            SinkLog.w(tag, "sendMsg can not find cast user info");
        }
    }

    /**
     * Only status 401 has an effect: it logs the "data" field and restarts SDK authentication.
     * Other statuses are only logged, and parse errors are logged and swallowed.
     */
    final void handleSendResponse(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            JsonObjectWrapper jsonDataWrapper = new JsonObjectWrapper(result);
            int status = jsonDataWrapper.optInt("status");
            SinkLog.i(tag, "sendMsg,status: " + status);
            if (status == 401) {
                SinkLog.i(tag, "sendMsg,fail: " + jsonDataWrapper.optString("data"));
                AuthSDK.getInstance().authSDK();
            }
        } catch (Exception e) {
            SinkLog.w(tag, e);
        }
    }

    /**
     * Padding is done on the bytes of the default charset, which matches the character count for
     * the ASCII hex input. For example, "1a" with length 8 gives "0000001a". A source at or over
     * the length is returned unchanged.
     */
    private String leftPadZeros(String source, int length) {
        if (source.length() >= length) {
            return source;
        }
        byte[] newStr = new byte[length];
        byte[] src = source.getBytes();
        Arrays.fill(newStr, (byte) '0');
        System.arraycopy(src, 0, newStr, length - src.length, src.length);
        return new String(newStr);
    }
}
