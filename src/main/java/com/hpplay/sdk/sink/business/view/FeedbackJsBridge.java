/*
 * JavaScript bridge for the feedback page. callAndroid turns the page's JSON form into an
 * UploadLogBean and hands it to BPIFileUtil for upload. FeedbackUploadCallback later reports the
 * outcome back to the page. getCastType tells the page which cast mode the layout was opened for.
 */
package com.hpplay.sdk.sink.business.view;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.sdk.sink.util.SinkLog;

import org.json.JSONObject;

class FeedbackJsBridge {
    final FeedbackLayout layout;

    public FeedbackJsBridge(FeedbackLayout feedbackLayout) {
        layout = feedbackLayout;
    }

    @JavascriptInterface
    public void callAndroid(String Json) {
        SinkLog.i("FeedbackLayout", "callAndroid,json: " + Json);
        // Empty input is logged and dropped, so the page never gets an upload result.
        if (TextUtils.isEmpty(Json)) {
            SinkLog.w("FeedbackLayout", "callAndroid,value is invalid");
        } else {
            try {
                JSONObject json = new JSONObject(Json);
                UploadLogBean uploadLogBean = new UploadLogBean();
                uploadLogBean.isDrive = true;
                // optString yields an empty string for a missing key, so absent fields upload as
                // empty text rather than failing.
                uploadLogBean.telephone = json.optString("telephoneNumber");
                uploadLogBean.context = json.optString("feedbackContent");
                uploadLogBean.errorCode = json.optString("feedbackErrorCode");
                uploadLogBean.uploadLogCallback = new FeedbackUploadCallback(this);
                BPIFileUtil.processUploadLogMsg(uploadLogBean);
            } catch (Exception e) {
                SinkLog.w("FeedbackLayout", e);
            }
        }
    }

    @JavascriptInterface
    public String getCastType() {
        SinkLog.i("FeedbackLayout", "getCastType,mSettingType: " + layout.type);
        // Any type other than 1 reports "mirrorvideo", including 0.
        return layout.type == 1 ? "pushvideo" : "mirrorvideo";
    }
}
