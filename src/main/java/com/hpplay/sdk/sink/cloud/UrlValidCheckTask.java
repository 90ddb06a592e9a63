/*
 * Asks a cloud endpoint whether a remote video URL is playable and remembers the verdict for the
 * most recently checked URL. checkUrlValid filters out empty, local and repeated URLs, records the
 * URL and posts it as JSON through AsyncManager. The response callback sets mUrlValidType and
 * notifies the listener, which therefore has to be registered before the reply arrives.
 * getUrlValidType reads that shared state, and cancel stops the pending job.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.jobs.AsyncHttpJob;
import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import org.json.JSONObject;

public class UrlValidCheckTask {
    private final String TAG = "UrlValidCheckTask";
    /**
     * Result codes returned by getUrlValidType; unknown covers both an unanswered check and a
     * query for a URL other than the last one checked.
     */
    public static int URL_INVALID = -1;
    public static int URL_VALID_UNKNOWN = 0;
    public static int URL_VALID = 1;
    private String mUrl;
    private AsyncHttpJob mTask;
    int mUrlValidType = URL_VALID_UNKNOWN;
    OnCheckUrlResultListener mListener;

    /**
     * 检查地址是否有效，本地地址和已检查过的地址不再检查
     */
    public void checkUrlValid(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            SinkLog.w(TAG, "checkUrlValid invalid input");
            return;
        }
        if (Utils.isLocalUrl(context, url)) {//本地地址不检查
            SinkLog.w(TAG, "checkUrlValid ignore local url");
            return;
        }
        // The URL is recorded before the request is sent. A request that fails or gets an
        // unrecognized code therefore leaves the state unknown, and calling again with the same
        // URL returns here without retrying.
        if (TextUtils.equals(url, mUrl)) {
            SinkLog.w(TAG, "checkUrlValid ignore, already check");
            return;
        }
        // mUrlValidType is reset here, so until the new response arrives, getUrlValidType for
        // this URL returns unknown.
        mUrlValidType = URL_VALID_UNKNOWN;
        mUrl = url;
        try {
            JSONObject body = new JSONObject();
            body.put("videoUrl", url);
            AsyncHttpParameter httpParameter = new AsyncHttpParameter(CloudAPI.sSassResRoot
                    + "/api/lebo-vod/endpoint/vod/media/analysis/is-playable", body.toString());
            httpParameter.in.requestMethod = 1;
            mTask = AsyncManager.getInstance().
                    exeHttpTaskWithoutParallel("valid_url", httpParameter,
                            new AsyncHttpRequestListener() {
                                @Override
                                public void onRequestResult(AsyncHttpParameter outParameter) {
                                    // A missing output or a non-zero resultType leaves the state
                                    // unknown and the listener uncalled.
                                    if (outParameter.out == null || outParameter.out.resultType != 0) {
                                        return;
                                    }
                                    String result = outParameter.out.result;
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        int code = jsonObject.optInt("code");
                                        // Only 200 and 40000 map to a verdict; any other code, or
                                        // a body that is not JSON, keeps the state unknown.
                                        if (code == 200) {
                                            SinkLog.online(TAG, "valid url");
                                            mUrlValidType = URL_VALID;
                                            if (mListener != null) mListener.onUrlValid();
                                        } else if (code == 40000) {
                                            SinkLog.online(TAG, "invalid url");
                                            mUrlValidType = URL_INVALID;
                                            if (mListener != null) mListener.onUrlInvalid();
                                        }
                                    } catch (Exception e) {
                                        SinkLog.w(TAG, e);
                                    }
                                }
                            });
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public int getUrlValidType(String url) {
        if (TextUtils.isEmpty(url)) {
            return URL_VALID_UNKNOWN;
        }
        // Matching here ignores case while checkUrlValid compares exactly, so a URL differing only
        // in case gets the stored verdict here but would start a new check there.
        if (!url.equalsIgnoreCase(mUrl)) {
            return URL_VALID_UNKNOWN;
        }
        return mUrlValidType;
    }

    /**
     * Cancelling keeps mUrl, so a later check of the same URL is skipped as already checked.
     */
    public void cancel() {
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
    }

    public interface OnCheckUrlResultListener {
        void onUrlValid();

        void onUrlInvalid();
    }

    public void setOnCheckUrlResultListener(OnCheckUrlResultListener listener) {
        mListener = listener;
    }
}
