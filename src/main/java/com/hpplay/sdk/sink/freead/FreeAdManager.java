/*
 * Decides whether ads are skipped for a cast. It weighs three inputs: a mode set by the app
 * through setFreeAdParams, an optional device callback, and a server check whose answer
 * FreeAdResultListener writes into freeStatus when the reply arrives. isFreeAd does not wait for
 * that reply. A server answer of 0 vetoes everything, app mode 1 wins next, and otherwise the
 * callback's extend JSON must carry freeAd true. On a positive answer the matching extend JSON is
 * stored in Session.mAdExtend.
 */
package com.hpplay.sdk.sink.freead;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.api.ICheckADControlCallback;
import com.hpplay.sdk.sink.rights.RightsCloudAPI;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 如果APP通过setFreeAdParams设置了免广告参数，则以APP传入的参数为准，
 * 否则使用{@link com.hpplay.sdk.sink.api.ICheckADControlCallback}的结果
 */
public class FreeAdManager {
    private static final String TAG = "FreeAdRequest";

    /**
     * 对于APP来说，是否开启免广告
     */
    public static final String FREE_AD_KEY = "freeAd";
    /**
     * 用户的openid通过此key传递
     */
    public static final String OPENID_KEY = "openid";
    public static final String CODE_KEY = "code";
    public static final String SHOW_AGREEMENT_KEY = "showAgreement";

    /**
     * 是否开启免广告由APP自主设置，1 开启，0 不开启，-1 未设置
     */
    private int freeMode = -1;
    /**
     * 是否符合免广告的条件
     * 0，不合法，
     * 1，合法，
     * -1，未获得结果
     */
    int freeStatus = -1;

    private Session session;

    private String openId;

    private static FreeAdManager instance;

    public static synchronized FreeAdManager getInstance() {
        if (instance == null) {
            instance = new FreeAdManager();
        }
        return instance;
    }

    private FreeAdManager() {
        session = Session.getInstance();
    }

    /**
     * 由APP层设置是否开启免广告
     *
     * @param state 1 开启免广告，0 不开启
     */
    public void setFreeAdParams(int state, String openID) {
        freeMode = state;
        // Clearing the earlier server answer makes isFreeAd treat the result as unknown until the
        // new request replies. State 0 then returns before any request is sent.
        freeStatus = -1;
        openId = openID;
        if (state == 0) {
            return;
        }
        requestFreeAdValid();
    }

    public ICheckADControlCallback callback;

    public void setCallback(ICheckADControlCallback callback) {
        // Swapping the callback also clears the server answer and asks again.
        freeStatus = -1;
        this.callback = callback;
        requestFreeAdValid();
    }


    /**
     * 请求是否触发免广告
     */
    private void requestFreeAdValid() {
        // The query sends the session's appid, uid and token to RightsCloudAPI.sFreeAdUrl.
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("appid", session.mAppId);
        mapParams.put("uid", session.getUid());
        mapParams.put("token", session.mToken);
        SinkLog.i(TAG, "requestFreeADValid,url: " + RightsCloudAPI.sFreeAdUrl);
        AsyncHttpParameter parameter = new AsyncHttpParameter(RightsCloudAPI.sFreeAdUrl, Utils.getMapParams(mapParams));
        // The listener keeps this manager and sets freeStatus on its thread when the reply
        // arrives; until then freeStatus stays -1.
        FreeAdResultListener resultListener = new FreeAdResultListener(this);
        AsyncManager.getInstance().exeHttpTask("RFAD", parameter, resultListener);
    }

    /**
     * 是否符合免广告条件
     */
    public boolean isFreeAd(String uid, String extend) {
        // An unknown answer triggers a new request but does not block or veto. With freeStatus -1
        // and freeMode 1, the checks fall through and this call returns true.
        if (freeStatus == -1) {
            requestFreeAdValid();
        }
        // With no callback and no app setting there is nothing to grant a free cast.
        if (callback == null && freeMode == -1) {
            return false;
        }
        if (freeStatus == 0) {//从服务端查询到当前非免广告状态
            return false;
        }
        if (freeMode == 1) {//针对APP是否触发免广告
            Session.getInstance().mAdExtend = buildExtend();
            return true;
        }
        //针对投屏设备是否触发免广告
        if (callback != null) {
            // The callback's returned string decides a device-level free cast: only JSON with
            // freeAd true counts, and that same string becomes the session extend.
            String extend2 = callback.onCheckADControl(uid, extend);
            SinkLog.i(TAG, "isFreeAD extra:" + extend + "/extend:" + extend2);
            boolean isFree = isExtendFree(extend2);
            if (isFree) {//对于针对设备免广告的项目，此处会返回包含免广告参数的扩展
                Session.getInstance().mAdExtend = extend2;
                return true;
            }
        }
        return false;
    }

    /**
     * 免广告时写入Session的扩展参数
     */
    private String buildExtend() {
        // Produces {"freeAd":true} and adds openid only when the app passed a non-empty id.
        JSONObject jsonExtend = new JSONObject();
        try {
            //先判断免广告的标记
            jsonExtend.put(FreeAdManager.FREE_AD_KEY, true);
            //再判断是否免登录
            if (!TextUtils.isEmpty(openId)) {
                jsonExtend.put(OPENID_KEY, openId);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "getExtend :" + e.getMessage());
        }
        return jsonExtend.toString();
    }

    public String buildAgreementExtend(boolean show) {
        // Produces a one-key JSON, showAgreement, set to the given flag.
        JSONObject jsonExtend = new JSONObject();
        try {
            jsonExtend.put(FreeAdManager.SHOW_AGREEMENT_KEY, show);
        } catch (Exception e) {
            SinkLog.w(TAG, "getExtra :" + e.getMessage());
        }
        return jsonExtend.toString();
    }

    public boolean isExtendFree(String extra) {
        // Null or empty text, JSON that fails to parse, or a missing freeAd key all give false.
        if (TextUtils.isEmpty(extra)) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(extra);
            return jsonObject.optBoolean(FREE_AD_KEY, false);
        } catch (Exception e) {
            SinkLog.w(TAG, "isExtendFree :" + e.getMessage());
            return false;
        }
    }
}
