/*
 * Sends two GET-style requests built from SessionManager values as query strings, one for resource
 * positions and one for VIP resources. Both results go through handleResResult, which merges
 * entries into resMap by sourceId for getResInfo to read. Later responses overwrite entries with
 * the same sourceId, and entries are never removed.
 */
package com.hpplay.sdk.sink.resource;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.auth.AuthServerUrls;
import com.hpplay.sdk.sink.config.ConfigControl;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.HashMap;
import java.util.Map;

public class ResPositionManager {
    private static final String TAG = "ResPositionRequest";

    private static ResPositionManager instance = null;

    private ResPositionManager() {
    }

    public static synchronized ResPositionManager getInstance() {
        if (instance == null) {
            instance = new ResPositionManager();
        }
        return instance;
    }

    public void requestRes() {
        Map<String, String> params = new HashMap<>();
        params.put("c", "tv");
        params.put("a", "sourceinfo");
        // appid comes from SessionManager.pendingUrl, and token below from serverAddress, as those
        // fields stand.
        params.put("appid", SessionManager.getInstance().pendingUrl);
        params.put("version", "1.0");
        params.put("language", Resource.getLanguage(SessionManager.getInstance().appContext));
        params.put("sidStr", "TVSDK_AGREEMENT");
        // The URL is read at call time, so a preceding AuthServerUrls.updateUrls takes effect
        // here.
        AsyncHttpParameter asyncParameter = new AsyncHttpParameter(AuthServerUrls.tvappUrl, SinkUtils.mapToQueryString(params));

        SinkLog.debug(TAG, "requestRes url:" + AuthServerUrls.tvappUrl + " / params:" + SinkUtils.mapToQueryString(params));
        ResPositionListener listener = new ResPositionListener(this);
        AsyncManager.getInstance().exeHttpTask(asyncParameter, listener);
    }

    public void requestVipRes(){
        Map<String, String> params = new HashMap<>();
        SessionManager sessionManager = SessionManager.getInstance();
        params.put("uid", sessionManager.getUid());
        params.put("appid", sessionManager.pendingUrl);
        params.put("token", sessionManager.serverAddress);
        // One comma-separated value requests both source ids.
        params.put("sourceId", "VIPZYW_TV_USBMIRROR,TV_LOGIN");
        // sdk的版本
        params.put("sdk_ver", SinkUtils.getSdkVersionString());
        // apk_ver is added only when ConfigControl.isLeboApk is set.
        if (ConfigControl.isLeboApk) {
            params.put("apk_ver", "" + SinkUtils.getVersionCode(sessionManager.appContext));
        }
        AsyncHttpParameter parameter = new AsyncHttpParameter(AuthServerUrls.vipResUrl, SinkUtils.mapToQueryString(params));

        SinkLog.debug(TAG, "requestVipRes url:" + AuthServerUrls.vipResUrl + " / params:" + SinkUtils.mapToQueryString(params));
        VipResListener listener = new VipResListener(this);
        AsyncManager.getInstance().exeHttpTask(parameter, listener);
    }

    private Map<String, ResPositionInfo> resMap = new HashMap<>();

    void handleResResult(AsyncHttpParameter asyncParameter) {
        // Only resultType 0 is processed; other results are ignored without logging.
        if (asyncParameter != null && asyncParameter.out != null && asyncParameter.out.resultType == 0) {
            SinkLog.debug(TAG, "requestRes result: " + asyncParameter.out.result);
            ResPositionResponse bean = ResPositionResponse.parse(asyncParameter.out.result);
            // The body must parse, report code 200 and carry a list; otherwise only a warning is
            // logged.
            if (bean != null && bean.code == 200 && bean.list != null) {
                // Entries are collected in a temporary map first, so if any item throws (a null
                // item, for example), nothing from this response is merged. Within one list, a
                // repeated sourceId keeps the last item.
                Map<String, ResPositionInfo> requestMap = new HashMap<>();
                try {
                    for (ResPositionInfo item : bean.list) {
                        requestMap.put(item.sourceId, item);
                    }
                    resMap.putAll(requestMap);
                } catch (Exception e) {
                    SinkLog.w(TAG, "requestRes error: " + e.getMessage());
                }
            } else {
                SinkLog.w(TAG, "requestRes invalid bean");
            }
        }
    }

    public ResPositionInfo getResInfo(String sourceId) {
        // Null when no response has yet supplied this sourceId.
        return resMap.get(sourceId);
    }
}
