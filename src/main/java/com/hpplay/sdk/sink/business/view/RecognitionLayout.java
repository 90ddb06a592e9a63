/*
 * Hosts a recognition web page in a full-size CommonWebView and links it to the SDK in both
 * directions. The page calls the JavaInterface bridge to show toasts, log, close the hosting
 * Activity or read a JSON string of session and device values built once at construction. While
 * attached, the layout is registered in Session as the recognition callback, and each state
 * message is pushed into the page as a javascript: URL; detaching clears that registration.
 */
package com.hpplay.sdk.sink.business.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.feature.IRecognitionCallback;
import com.hpplay.sdk.sink.rights.VipAuthSDK;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.util.MacUtil;
import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class RecognitionLayout extends RelativeLayout {

    private static final String TAG = "RecognitionLayout";
    private Activity mActivity;
    /**
     * Filled by createH5Parasm before the page loads, so getParamsFromAndroid returns the full
     * parameter set rather than this empty default.
     */
    private String jsonStr = "";
    private CommonWebView mWebView;

    private IRecognitionCallback mRecognitionCallback = new IRecognitionCallback() {
        @Override
        public void onRecognitionState(String msg) {
            listenerNotice(msg);
        }
    };

    public RecognitionLayout(Context context, String url) {
        super(context);
        // Callers are expected to pass an Activity: the web view, toasts, closePage and the device
        // lookups all use mActivity.
        if (context instanceof Activity) {
            this.mActivity = (Activity) context;
        }
        Session.getInstance().mRecognitionCallback = mRecognitionCallback;
        // Params are built before initWebView so they already exist when the page first asks for
        // them.
        createH5Parasm();
        initWebView(url);
    }

    private class JavaInterface {
        /**
         * 识别web页面请求显示提示
         */
        @JavascriptInterface
        public void showToast(String msg) {
            SinkLog.i(TAG, "showToast msg: " + msg);
            LeboToast.show(mActivity, msg, LeboToast.LENGTH_LONG);
        }

        /**
         * 识别web页面回调给sdk 退出识别页面
         */
        @JavascriptInterface
        public void closePage() {
            SinkLog.i(TAG, "closePage...");
            mActivity.finish();
        }

        /**
         * 识别web页面回调日志
         */
        @JavascriptInterface
        public void onLogPrint(String msg) {
            SinkLog.i(TAG, "onLogPrint: " + msg);
        }

        /**
         * 识别web页面中向H5传递参数
         */
        @JavascriptInterface
        public String getParamsFromAndroid() {
            SinkLog.i(TAG, "jsonStr:" + jsonStr);
            return jsonStr;
        }
    }

    private void initWebView(String url) {
        SinkLog.i(TAG, "initWebView");
        mWebView = new CommonWebView(mActivity);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mWebView, layoutParams);
        mWebView.addJavascriptHandler(new JavaInterface());
        mWebView.requestFocus();
        mWebView.loadUrl(url);
    }

    final void listenerNotice(final String msg) {
        SinkLog.i(TAG, "listenerNotice msg: " + msg);
        // The first URL creates window.lebo if missing so the second call has an object to reach;
        // msg is inserted verbatim as a JavaScript expression, so {"s":1} becomes
        // listenerNotice({"s":1}).
        mWebView.loadUrl("javascript:window.lebo=window.lebo||{}");
        mWebView.loadUrl("javascript:window.lebo.listenerNotice(" + msg + ")");
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the Session slot stops later state messages from reaching this layout's web
        // view once it has left the window.
        Session.getInstance().mRecognitionCallback = null;
        super.onDetachedFromWindow();
    }

    private void createH5Parasm() {
        JSONObject jsonObject = new JSONObject();
        try {
            Session session = Session.getInstance();
            jsonObject.put("token", session.mToken);
            jsonObject.put("appid", session.mAppId);
            jsonObject.put("uid", session.getUid());
            jsonObject.put("hid", session.getHid());
            jsonObject.put("uuid", VipAuthSDK.getInstance().getVUUID());
            jsonObject.put("mac", MacUtil.getMacMd5(mActivity));
            jsonObject.put("versionCode", Utils.getVersionCode(mActivity));
            jsonObject.put("version", Utils.getVersionName(mActivity));
            jsonObject.put("rsv", Utils.getAllVersion());
            jsonObject.put("mfrs", Build.MANUFACTURER);
            jsonObject.put("systemVersion", Build.VERSION.SDK_INT);
            jsonObject.put("ip", DeviceUtil.getIPAddress(mActivity));
            jsonObject.put("aid", Utils.getAidMd5(mActivity));
        } catch (JSONException e) {
            // If a put throws, keys already added are kept and jsonStr still receives that partial
            // object.
            SinkLog.w(TAG, e);
        }
        jsonStr = jsonObject.toString();
    }
}
