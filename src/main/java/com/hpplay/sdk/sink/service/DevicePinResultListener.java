/*
 * Parses the HTTP reply to a pin lookup. When the server reports code 200 with a non-empty data
 * array, it takes the uid of the first entry and passes it to PublicCastClient.sendSinkServiceMsg.
 * Cancelled requests (result type 2) and empty bodies return early, and parse failures are logged
 * and swallowed.
 */
package com.hpplay.sdk.sink.service;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.jsonwrapper.JsonArrayWrapper;
import com.hpplay.sdk.sink.jsonwrapper.JsonObjectWrapper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class DevicePinResultListener implements AsyncHttpRequestListener {
    final SinkReleaseHelper parser;

    DevicePinResultListener(SinkReleaseHelper parser) {
        this.parser = parser;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter param) {
        if (param.out.resultType == 2) {
            SinkLog.i("DevicePinParser", "onRequestResult: request cancel");
            return;
        }
        SinkLog.debug("DevicePinParser", " onRequestResult: result: " + param.out.result);
        // Unlike the device-info listener, the body is parsed as plain JSON with no decryption
        // step.
        if (TextUtils.isEmpty(param.out.result)) {
            return;
        }
        try {
            JsonObjectWrapper jsonObjectWrapper = new JsonObjectWrapper(param.out.result);
            int code = jsonObjectWrapper.optInt("code");
            // Any other code, or an absent or empty data array, ends without sending anything.
            if (code == 200) {
                JsonArrayWrapper dataArr = jsonObjectWrapper.optJSONArray("data");
                SinkLog.i("DevicePinParser", " onRequestResult: bodyArr: " + dataArr);
                if (dataArr != null && dataArr.length() > 0) {
                    // only the first entry is used
                    JsonObjectWrapper data = dataArr.optJSONObject(0);
                    String uid = data.optString("uid");
                    SinkLog.i("DevicePinParser", " onRequestResult uid: " + uid);
                    // An empty uid means no message is sent.
                    if (!TextUtils.isEmpty(uid)) {
                        PublicCastClient.getInstance().sendSinkServiceMsg(uid);
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w("DevicePinParser", e);
        }
    }
}
