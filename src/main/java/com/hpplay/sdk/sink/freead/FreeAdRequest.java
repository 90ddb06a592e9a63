/*
 * Decides whether ads may be skipped for the current cast. configure and setCallback reset state
 * to -1 and start an asynchronous validity request with the session app id, uid and token.
 * FreeAdValidListener is handed this instance, and state is package-visible. isFreeAd combines
 * state, type and the callback; when the answer is free, it writes the extend JSON to
 * Session.mAdExtend.
 */
package com.hpplay.sdk.sink.freead;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.api.ICheckADControlCallback;
import com.hpplay.sdk.sink.auth.ApiUrls;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FreeAdRequest {
    private static final String TAG = "FreeAdRequest";
    public static final String FREE_AD_KEY = "freeAd";
    public static final String OPEN_ID_KEY = "openid";
    public static final String CODE_KEY = "code";
    public static final String SHOW_AGREEMENT_KEY = "showAgreement";
    private static FreeAdRequest sInstance = null;

    private Session mSession;

    private FreeAdRequest() {
        mSession = Session.getInstance();
    }

    public static synchronized FreeAdRequest getInstance() {
        if (sInstance == null) {
            sInstance = new FreeAdRequest();
        }
        return sInstance;
    }

    private String openId;

    /**
     * -1 means not configured. Type 1 grants free ads directly in isFreeAd, and type 0 configures
     * without sending a request.
     */
    private int type = -1;

    /**
     * -1 means no answer has been recorded, so every isFreeAd call re-sends the request; 0 forces
     * isFreeAd to return false.
     */
    int state = -1;

    public void configure(int type, String openId) {
        this.type = type;
        this.state = -1;
        this.openId = openId;
        if (type != 0) {
            requestFreeAdValid();
        }
    }

    public ICheckADControlCallback callback;

    /**
     * Unlike configure, this always fires a validity request.
     */
    public void setCallback(ICheckADControlCallback callback) {
        this.state = -1;
        this.callback = callback;
        requestFreeAdValid();
    }

    private void requestFreeAdValid() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("appid", mSession.mAppId);
        map.put("uid", mSession.getUid());
        map.put("token", mSession.mToken);
        SinkLog.i(TAG, "requestFreeADValid,url: " + ApiUrls.FREE_AD_VALID_URL + Utils.getMapParams(map));
        // The query string comes from a HashMap, so the parameter order is not fixed.
        AsyncHttpParameter parameter = new AsyncHttpParameter(ApiUrls.FREE_AD_VALID_URL, Utils.getMapParams(map));
        FreeAdValidListener listener = new FreeAdValidListener(this);
        AsyncManager.getInstance().exeHttpTask("RFAD", parameter, listener);
    }

    /**
     * The request is asynchronous, so this call decides on the current state. Example: state -1
     * and type 1 send a request and still return true, with an extend holding freeAd true plus the
     * openid. With type not 1, the callback's extend must itself contain freeAd true.
     */
    public boolean isFreeAd(String adKey, String extraData) {
        boolean isFree = false;
        if (state == -1) {
            requestFreeAdValid();
        }
        if (callback == null && type == -1) {
            return false;
        }
        if (state == 0) {
            return false;
        }
        if (type == 1) {
            Session.getInstance().mAdExtend = buildExtend();
            isFree = true;
        } else if (callback != null) {
            String extend = callback.onCheckADControl(adKey, extraData);
            SinkLog.i(TAG, "isFreeAD extra:" + extraData + "/extend:" + extend);
            if (isExtendFree(extend)) {
                Session.getInstance().mAdExtend = extend;
                isFree = true;
            }
        }
        return isFree;
    }

    private String buildExtend() {
        JSONObject object = new JSONObject();
        try {
            object.put(FREE_AD_KEY, true);
            // The openid key is written only when the id is non-empty.
            if (!TextUtils.isEmpty(openId)) {
                object.put(OPEN_ID_KEY, openId);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "getExtend :" + e.getMessage());
        }
        return object.toString();
    }

    public String buildAgreementExtra(boolean show) {
        JSONObject object = new JSONObject();
        try {
            object.put(SHOW_AGREEMENT_KEY, show);
        } catch (Exception e) {
            SinkLog.w(TAG, "getExtra :" + e.getMessage());
        }
        return object.toString();
    }

    /**
     * Empty or malformed JSON, or a missing key, gives false. optBoolean also accepts the string
     * "true", so {"freeAd":"true"} counts as free.
     */
    public boolean isExtendFree(String extend) {
        if (!TextUtils.isEmpty(extend)) {
            try {
                JSONObject object = new JSONObject(extend);
                return object.optBoolean(FREE_AD_KEY, false);
            } catch (Exception e) {
                SinkLog.w(TAG, "isExtendFree :" + e.getMessage());
            }
        }
        return false;
    }
}
