/*
 * Sends ad monitoring pings. For each non-empty URL template in the list, it fills in macros for
 * IP address, current timestamp, MAC hash, Android ID and playback duration. It then queues the
 * URL with AsyncManager as a single-attempt HTTP task tagged "mitRpt", with an optional User-agent
 * header. report drives the loop, fillMacros applies the five substitutions in a fixed order, and
 * replaceToken performs each one. No state is kept between calls, and device values are read again
 * for every URL.
 */
package com.hpplay.sdk.sink.business.ads.controller;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.MacUtil;
import com.hpplay.sdk.sink.util.DeviceProperties;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdMonitorReporter {
    private static final String TAG = "AD_VideoPostADMonitor";

    private static final String IP_PLACEHOLDER = "__IP__";
    private static final String TIMESTAMP_PLACEHOLDER = "__TS__";
    private static final String MAC_PLACEHOLDER = "__MAC__";
    private static final String ANDROID_ID_PLACEHOLDER = "__ANDROIDID__";
    private static final String DURATION_PLACEHOLDER = "__DURATION__";

    public static void report(List<String> values, long duration, String userAgent) {
        // A null or empty list is only logged; empty strings inside a valid list are skipped one
        // by one below.
        if (values == null || values.size() == 0) {
            SinkLog.i(TAG, "value is invalid");
            return;
        }

        for (String s : values) {
            if (!TextUtils.isEmpty(s)) {
                // Duration arrives in milliseconds and is reported in whole seconds by integer
                // division, so 15500 becomes 15.
                String url = fillMacros(s, duration / 1000);
                SinkLog.i(TAG, "monitorReport,url " + url);

                AsyncHttpParameter parameter = new AsyncHttpParameter(url, null);
                // Each ping gets a single attempt.
                parameter.in.tryCount = 1;

                // The header is attached only when a user agent is given; otherwise the request
                // carries no custom headers.
                if (!TextUtils.isEmpty(userAgent)) {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("User-agent", userAgent);
                    parameter.in.requestHeaders = headers;
                }

                AsyncManager.getInstance().exeHttpTask("mitRpt", parameter, null);
            }
        }
    }

    // Substitutes the device and timing macros in a monitor URL.
    private static String fillMacros(String url, long duration) {
        url = replaceToken(IP_PLACEHOLDER, Session.getInstance().getIPAddress(Utils.getApplication()), url);
        url = replaceToken(TIMESTAMP_PLACEHOLDER, "" + System.currentTimeMillis(), url);
        url = replaceToken(MAC_PLACEHOLDER, MacUtil.getMacMd5(Utils.getApplication()), url);
        url = replaceToken(ANDROID_ID_PLACEHOLDER, DeviceProperties.getAndroidID(Utils.getApplication()), url);
        url = replaceToken(DURATION_PLACEHOLDER, "" + duration, url);

        return url;
    }

    private static String replaceToken(String token, String replacement, String url) {
        // Leaves url unchanged when the token or url is empty, or when the replacement equals the
        // token, because in that case url.contains(token) would stay true and the loop below would
        // never end.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(url) || TextUtils.equals(token, replacement)) {
            return url;
        }

        // Repeats until no token remains, covering text where a replacement recreates the token.
        while (url.contains(token)) {
            url = url.replace(token, replacement);
        }

        return url;
    }
}
