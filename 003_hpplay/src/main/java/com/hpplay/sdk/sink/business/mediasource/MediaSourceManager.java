/*
 * A lazily created singleton that asks the cloud tvAppUrl endpoint for a video source for the
 * current play URL. It builds a query from the fixed c and a values, the session app id, an
 * optional source channel and the UTF-8-encoded play URL. It then runs the query as an
 * asynchronous HTTP task whose MediaSourceCallback holds this manager and the original parameters.
 */
package com.hpplay.sdk.sink.business.mediasource;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.cloud.CloudApiConfig;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class MediaSourceManager {
    private static final String TAG = "MediaSourceManager";
    private static MediaSourceManager instance = null;

    public Map<String, String> params = new HashMap<>();

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized MediaSourceManager getInstance() {
        if (instance == null) {
            instance = new MediaSourceManager();
        }
        return instance;
    }

    private MediaSourceManager() {
    }

    /**
     * parameters must be non-null, since its fields are read without a check.
     */
    public void requestMediaSource(OutParameters parameters) {
        SinkLog.i(TAG, "requestMediaSource");
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("c", "tv");
        paramsMap.put("a", "videosource");
        paramsMap.put("appid", Session.getInstance().mAppId);
        // cappid is sent only when a source channel is set.
        if (!TextUtils.isEmpty(parameters.sourceChannel)) {
            paramsMap.put("cappid", parameters.sourceChannel);
        }
        // Encoding the URL keeps its own ? and & from splitting the outer query. UTF-8 is a
        // charset every Java platform must support, so the catch only logs.
        try {
            paramsMap.put("url", URLEncoder.encode(parameters.getPlayUrl(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            SinkLog.w(TAG, "requestMediaSource " + e);
        }
        SinkLog.debug(TAG, "requestMediaSource url = " + CloudApiConfig.tvAppUrl + Utils.getMapParams(paramsMap));
        AsyncHttpParameter inParameters = new AsyncHttpParameter(CloudApiConfig.tvAppUrl, Utils.getMapParams(paramsMap));
        MediaSourceCallback callback = new MediaSourceCallback(this, parameters);
        // The response is handled by MediaSourceCallback off this call, so the method returns
        // before any result arrives.
        AsyncManager.getInstance().exeHttpTask("MdaSrc", inParameters, callback);
    }

}
