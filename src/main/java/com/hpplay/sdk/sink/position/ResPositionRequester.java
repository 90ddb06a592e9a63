/*
 * Asks the cloud for the ad and resource position settings with the session's uid, app id, token
 * and SDK version, and keeps each successful answer under its type in one shared map. A single
 * instance is shared, and each request completes asynchronously and writes its result from the
 * callback.
 */
package com.hpplay.sdk.sink.position;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.rights.RightsCloudAPI;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches, after auth, where the ad and resource positions of this receiver are configured
 * (RightsCloudAPI.sResPosUrl) and keeps the last answer of each.
 */
public class ResPositionRequester {
    private static final String TAG = "ResPositionRequester";
    private static final String TYPE_AD = "ad";
    private static final String TYPE_RES = "res";
    private static ResPositionRequester sInstance;
    private final Map<String, String> mPositions = new HashMap<>();

    public static synchronized ResPositionRequester getInstance() {
        if (sInstance == null) {
            sInstance = new ResPositionRequester();
        }
        return sInstance;
    }

    public void requestAdPosition() {
        request(TYPE_AD);
    }

    public void requestResPosition() {
        request(TYPE_RES);
    }

    /**
     * Both public requests share this path: the type goes into the query and also names the task,
     * as "resPos_ad" or "resPos_res".
     */
    private void request(final String type) {
        Session session = Session.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("uid", session.getUid());
        params.put("appid", session.mAppId);
        params.put("token", session.mToken);
        params.put("sdk_ver", Utils.getAllVersion());
        AsyncHttpParameter parameter = new AsyncHttpParameter(RightsCloudAPI.sResPosUrl, Utils.getMapParams(params));
        SinkLog.debug(TAG, "request " + type + " url:" + RightsCloudAPI.sResPosUrl);
        AsyncManager.getInstance().exeHttpTask("resPos_" + type, parameter, new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter result) {
                // A nonzero result type means the request failed, and any answer stored earlier
                // for this type is kept unchanged.
                if (result.out.resultType != 0) {
                    SinkLog.w(TAG, "request " + type + " failed: " + result.out.resultType);
                    return;
                }
                // Writes lock on the map itself because a HashMap is not safe for concurrent
                // writes, and a newer answer of the same type replaces the older one.
                synchronized (mPositions) {
                    mPositions.put(type, result.out.result);
                }
            }
        });
    }
}
