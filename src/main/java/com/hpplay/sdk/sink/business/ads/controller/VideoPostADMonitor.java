/*
 * Sends post-roll monitoring pings. For each non-empty URL in the list, monitorReport fills in
 * macro placeholders with the device IP, the current time, the hashed MAC, the Android ID and the
 * duration shown in seconds. It then queues one HTTP task per URL with no result listener.
 */
package com.hpplay.sdk.sink.business.ads.controller;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceProperties;
import com.hpplay.sdk.sink.util.MacUtil;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.List;

public class VideoPostADMonitor {
    private static final String TAG = "AD_VideoPostADMonitor";

    /**
     * Placeholders that may appear in monitor URLs; replaceAllHolder replaces each occurrence.
     */
    private static final String MARCO_IP = "__IP__";
    private static final String MARCO_MAC = "__MAC__";
    private static final String MARCO_TIMESTAMP = "__TS__";
    private static final String MARCO_ANDROIDID = "__ANDROIDID__";
    private static final String MARCO_DURATION = "__DURATION__";

    /**
     * 贴片Monitor上报
     */
    public static void monitorReport(List<String> urlList, long duration, String token) {
        if (urlList == null || urlList.size() == 0) {
            SinkLog.i(TAG, "value is invalid");
            return;
        }

        for (String url : urlList) {
            if (TextUtils.isEmpty(url))
                continue;
            // The duration arrives in milliseconds and is cut to whole seconds by integer
            // division, e.g. 2900 ms becomes 2.
            url = replaceAllHolder(url, duration / 1000);
            SinkLog.i(TAG, "monitorReport,url " + url);
            {
                AsyncHttpParameter http = new AsyncHttpParameter(url, null);
                // One attempt only, with no retry.
                http.in.tryCount = 1;
                if (!TextUtils.isEmpty(token)) {
                    HashMap<String, String> map = new HashMap<>();
                    // A non-empty token is sent as the User-agent header.
                    map.put("User-agent", token);
                    http.in.requestHeaders = map;
                }
                AsyncManager.getInstance().exeHttpTask("mitRpt", http, null);
            }
        }
    }


    private static String replaceAllHolder(String url, long duration) {
        // Values are looked up again for each URL, so the timestamp can differ slightly between
        // URLs in one report.
        url = replaceHolder(MARCO_IP, Session.getInstance().getIPAddress(Utils.getApplication()), url);
        url = replaceHolder(MARCO_TIMESTAMP, System.currentTimeMillis() + "", url);
        url = replaceHolder(MARCO_MAC, MacUtil.getMacMd5(Utils.getApplication()), url);
        url = replaceHolder(MARCO_ANDROIDID, DeviceProperties.getAndroidID(Utils.getApplication()), url);
        url = replaceHolder(MARCO_DURATION, duration + "", url);
        return url;
    }

    private static String replaceHolder(String holder, String real, String url) {
        // Skipped when the placeholder and its replacement are equal, because the loop below
        // repeats until the placeholder is gone and would otherwise never finish; an empty url is
        // returned unchanged.
        if (!TextUtils.isEmpty(holder) && !TextUtils.isEmpty(url) && !TextUtils.equals(holder, real)) {
            while (url.contains(holder)) {
                url = url.replace(holder, real);
            }
        }
        return url;
    }

}
