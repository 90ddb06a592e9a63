/*
 * Asks a cloud endpoint for a display name for the media being played and caches the answer by
 * play URL. requestMediaSource builds the query from the session app id, the optional source
 * channel and the URL-encoded play address, then hands it to the async HTTP manager. The callback
 * parses the JSON reply into MediaSourceBean and replaces the cached entry in mediaSourceMap. The
 * singleton keeps that map between requests, so readers see whatever the latest handled reply
 * stored.
 */
package com.hpplay.sdk.sink.business.mediasource;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class MediaSourceManager {
    private static final String TAG = "MediaSourceManager";

    private static MediaSourceManager singleInstance;

    /**
     * Lazily creates the one instance and is synchronized on the class, so two first callers
     * cannot build two managers.
     */
    public static synchronized MediaSourceManager getSingleInstance() {
        if (singleInstance == null)
            singleInstance = new MediaSourceManager();
        return singleInstance;
    }

    private MediaSourceManager() {
    }

    /**
     * Cleared before each store, so after a handled reply it holds exactly one play URL mapped to
     * its decoded name, which may be null or empty.
     */
    public Map<String, String> mediaSourceMap = new HashMap<>();

    public void requestMediaSource(final OutParameters parameters) {
        SinkLog.i(TAG, "requestMediaSource");
        Map<String, String> infoMap = new HashMap<>();
        infoMap.put("c", "tv");
        infoMap.put("a", "videosource");
        infoMap.put("appid", Session.getInstance().mAppId);
        if (!TextUtils.isEmpty(parameters.sourceChannel)) {
            infoMap.put("cappid", parameters.sourceChannel);
        }
        try {
            // If UTF-8 encoding fails, the url parameter is left out and the request still goes
            // out.
            infoMap.put("url", URLEncoder.encode(parameters.getPlayUrl(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            SinkLog.w(TAG, "requestMediaSource " + e);
        }
        SinkLog.debug(TAG, "requestMediaSource url = " + CloudAPI.sVideoLogoUrl + Utils.getMapParams(infoMap));
        AsyncHttpParameter httpParameters = new AsyncHttpParameter(
                CloudAPI.sVideoLogoUrl, Utils.getMapParams(infoMap));
        AsyncHttpRequestListener httpRequestListener = new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter httpParameter) {
                // A resultType of 0 is the only case handled; any other result leaves the map as
                // it was.
                if (httpParameter.out.resultType == 0) {
                    SinkLog.debug(TAG, "requestLogo result: " + httpParameter.out.result);
                    MediaSourceBean fromJsonTVLogoBean = JsonWrapper.fromJson(
                            httpParameter.out.result, MediaSourceBean.class);
                    if (fromJsonTVLogoBean != null && fromJsonTVLogoBean.data != null) {
                        if (mediaSourceMap != null) {
                            mediaSourceMap.clear();
                            if (!TextUtils.isEmpty(fromJsonTVLogoBean.data.vname)) {
                                try {
                                    fromJsonTVLogoBean.data.vname =
                                            URLDecoder.decode(fromJsonTVLogoBean.data.vname, "utf-8");
                                } catch (Exception e) {
                                    SinkLog.w(TAG, e);
                                }
                            }
                            // The key is read from parameters when the reply arrives, so it is the
                            // play URL held at that moment.
                            mediaSourceMap.put(parameters.getPlayUrl(), fromJsonTVLogoBean.data.vname);
                        }
                    }
                }
            }
        };
        AsyncManager.getInstance().exeHttpTask("MdaSrc", httpParameters, httpRequestListener);
    }

}
