/*
 * Fetches server-side resource entries and keeps them in memory by sourceId. requestRes and
 * requestVipRes post parameter maps to two fixed URLs through AsyncManager, each with a callback
 * object built on this instance. handleResResponse takes a finished HTTP parameter, parses its
 * result with MessageCreator and merges the entries into resourceMap, which getRes reads.
 */
package com.hpplay.sdk.sink.resource;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.auth.ApiUrls;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class ResPositionRequest {
    private static final String TAG = "ResPositionRequest";
    private static ResPositionRequest instance = null;
    /**
     * Created in the constructor, so getRes never sees a null map. Later responses overwrite
     * entries with the same sourceId but never remove others.
     */
    private Map<String, CloudConfigEntity> resourceMap;

    private ResPositionRequest() {
        resourceMap = new HashMap<>();
    }

    public static synchronized ResPositionRequest getInstance() {
        if (instance == null) {
            instance = new ResPositionRequest();
        }
        return instance;
    }


    public void requestRes() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "tv");
        params.put("a", "sourceinfo");
        params.put("appid", Session.getInstance().mAppId);
        params.put("version", "1.0");
        params.put("language", Resource.getLanguageCode(Session.getInstance().mContext));
        params.put("sidStr", "TVSDK_AGREEMENT");
        AsyncHttpParameter asyncParameter = new AsyncHttpParameter(ApiUrls.RES_URL, Utils.getMapParams(params));
        SinkLog.debug(TAG, "requestRes url:" + ApiUrls.RES_URL + " / params:" + Utils.getMapParams(params));
        ImReconnector callback = new ImReconnector(this);
        AsyncManager.getInstance().exeHttpTask("rqRes", asyncParameter, callback);
    }

    public void requestVipRes() {
        Map<String, String> params = new HashMap<String, String>();
        Session session = Session.getInstance();
        // uid, app id and token are read from the current Session at call time; apk_ver is sent
        // only when ConfigControl.IS_LEBO_APK is set.
        params.put("uid", session.getUid());
        params.put("appid", session.mAppId);
        params.put("token", session.mToken);
        params.put("sourceId", "VIPZYW_TV_USBMIRROR,TV_LOGIN");
        params.put("sdk_ver", Utils.getAllVersion());
        if (ConfigControl.IS_LEBO_APK) {
            params.put("apk_ver", "" + Utils.getVersionCode(session.mContext));
        }
        AsyncHttpParameter asyncParameter = new AsyncHttpParameter(ApiUrls.VIP_RES_URL, Utils.getMapParams(params));
        // params carry the session token, so only the url is logged
        SinkLog.debug(TAG, "requestVipRes url:" + ApiUrls.VIP_RES_URL);
        VipResCallback callback = new VipResCallback(this);
        AsyncManager.getInstance().exeHttpTask("vipRes", asyncParameter, callback);
    }

    void handleResResponse(AsyncHttpParameter asyncParameter) {
        // Only a successful transport result (resultType 0) is parsed; failures are dropped
        // without logging.
        if (asyncParameter == null || asyncParameter.out == null || asyncParameter.out.resultType != 0) {
            return;
        }
        SinkLog.debug(TAG, "requestRes result: " + asyncParameter.out.result);
        MessageCreator messageCreator = MessageCreator.parse(asyncParameter.out.result);
        // The body must parse, carry code 200 and have a data list; otherwise the map is left
        // unchanged.
        if (messageCreator == null || messageCreator.code != 200 || messageCreator.data == null) {
            SinkLog.w(TAG, "requestRes invalid bean");
            return;
        }
        // Entries go into a temporary map first, so an exception while iterating leaves
        // resourceMap untouched. A duplicate sourceId keeps the last entry.
        Map<String, CloudConfigEntity> tempMap = new HashMap<>();
        try {
            for (CloudConfigEntity configEntity : messageCreator.data) {
                tempMap.put(configEntity.sourceId, configEntity);
            }
            resourceMap.putAll(tempMap);
        } catch (Exception ex) {
            SinkLog.w(TAG, "requestRes error: " + ex.getMessage());
        }

    }

    /**
     * Returns null for an unknown key or before any successful response.
     */
    public CloudConfigEntity getRes(String key) {
        return resourceMap.get(key);
    }
}
