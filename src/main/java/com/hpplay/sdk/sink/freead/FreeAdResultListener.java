/*
 * Handles the server reply to the free-ad check and records the outcome in the manager's
 * freeStatus. It sets 1 when free casts are allowed and 0 when they are refused. When the request,
 * the status or the parsing fails it sets -1, so the next isFreeAd call sends the query again.
 */
package com.hpplay.sdk.sink.freead;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

class FreeAdResultListener implements AsyncHttpRequestListener {
    final FreeAdManager manager;

    FreeAdResultListener(FreeAdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter para) {
        // resultType 0 is the only case whose body gets parsed; any other value counts as a failed
        // request.
        if (para.out.resultType == 0) {
            SinkLog.debug("FreeAdRequest", "requestFreeAdRightByApi result: " + para.out.result);
            try {
                JSONObject root = new JSONObject(para.out.result);
                int status = root.optInt("status");
                if (status == 200) {
                    JSONObject dataObj = root.optJSONObject("data");
                    // Starts as true, so a 200 reply with no data object, or data without the
                    // freeAd key, sets status 1.
                    boolean freeAd = true;
                    if (dataObj != null) {
                        freeAd = dataObj.optBoolean(FreeAdManager.FREE_AD_KEY, true);
                    }
                    if (!freeAd) {
                        manager.freeStatus = 0;
                    } else {
                        manager.freeStatus = 1;
                    }
                } else {
                    SinkLog.w("FreeAdRequest", "requestFreeADValid status error");
                    // A non-200 status leaves the answer unknown rather than refused, so it does
                    // not veto isFreeAd.
                    manager.freeStatus = -1;
                }
            } catch (Exception e) {
                SinkLog.w("FreeAdRequest", "requestFreeADValid error:" + e.getMessage());
                manager.freeStatus = -1;
            }
        } else {
            SinkLog.w("FreeAdRequest", "requestFreeADValid request fail");
            manager.freeStatus = -1;
        }
    }
}
