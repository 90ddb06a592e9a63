/*
 * Shows a feedback web page in a full-size WebView and bridges it to native log upload. The page
 * calls JavaScriptHandler.callAndroid with a JSON form. That call builds an UploadLogBean and
 * hands it to BPIFileUtil. The upload callback reaches updateToJs, which passes a status of 0 or
 * -1 back to the page through window.lebo.asynCallbackForAndroid. The UILife loading UI is shown
 * from showWebView until the page finishes, a load error arrives, or release runs. The back key,
 * on release, tears the view down.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.api.IUploadLogCallback;
import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.api.UploadLogResult;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.util.WebViewUtils;

import org.json.JSONObject;

public class FeedbackLayout extends RelativeLayout {
    private static final String TAG = "FeedbackLayout";
    private Context mContext;
    private WebView mWebView;
    /**
     * Read by getCastType on the JavaScript bridge thread: 1 yields "pushvideo", any other value
     * "mirrorvideo".
     */
    private int mSettingType;

    public FeedbackLayout(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Each call builds and adds a new WebView and replaces mWebView; release removes every child
     * view and clears the reference.
     */
    public void showWebView(String path, int settingType) {
        SinkLog.i(TAG, "showWebView");
        mSettingType = settingType;
        WebViewUtils.hookWebView();
        mWebView = new WebView(mContext);
        mWebView.setBackgroundColor(Color.parseColor("#1E2026"));
        setFocusable(false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mWebView, params);

        // Matched by the dismiss calls in onPageFinished, both onReceivedError overloads and
        // release.
        UILife.getInstance().show(mContext);

        WebSettings settings = mWebView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        settings.setAllowFileAccess(false);
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);

        mWebView.setWebViewClient(mWebViewClient);
        // The page reaches this object as window.JavaScriptHandler; only methods annotated
        // @JavascriptInterface are callable from script.
        mWebView.addJavascriptInterface(new JavaInterface(), "JavaScriptHandler");
        mWebView.loadUrl(path);
        mWebView.setFocusable(true);
        mWebView.requestFocus();
    }

    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            SinkLog.i(TAG, "onPageStarted");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // From M on, the request-based overload below handles errors, and its super call can
            // forward main-frame errors here, so returning avoids a second log and dismiss.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
            SinkLog.w(TAG, "onReceivedError errorCode: " + errorCode + "  description: " + description);
            UILife.getInstance().dismiss();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            SinkLog.w(TAG, "onReceivedError, webResourceRequest error");
            UILife.getInstance().dismiss();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            SinkLog.w(TAG, "onPageFinished");
            UILife.getInstance().dismiss();
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result;
        // Only the key-up of BACK releases the layout; the key-down and all other keys go to the
        // normal dispatch, and false reports the back event as not consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            release();
            return false;
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    class JavaInterface {
        public JavaInterface() {
        }

        @JavascriptInterface
        public void callAndroid(String value) {
            SinkLog.i(TAG, "callAndroid,json: " + value);
            if (TextUtils.isEmpty(value)) {
                SinkLog.w(TAG, "callAndroid,value is invalid");
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(value);

                UploadLogBean bean = new UploadLogBean();
                bean.isDrive = true;
                // optString yields an empty string for a missing key, so an incomplete form still
                // uploads with blank fields.
                bean.telephone = jsonObject.optString("telephoneNumber");
                bean.context = jsonObject.optString("feedbackContent");
                bean.errorCode = jsonObject.optString("feedbackErrorCode");
                bean.uploadLogCallback = new IUploadLogCallback() {
                    @Override
                    public void uploadLogStatus(UploadLogResult result) {
                        updateToJs(result);
                    }
                };
                BPIFileUtil.processUploadLogMsg(bean);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }

        @JavascriptInterface
        public String getCastType() {
            SinkLog.i(TAG, "getCastType,mSettingType: " + mSettingType);
            if (mSettingType == 1) {
                return "pushvideo";
            } else {
                return "mirrorvideo";
            }
        }
    }


    /**
     * Status is 0 only when the trimmed code equals "200" ignoring case, so " 200 " gives 0 while
     * a null result, an empty code or "500" gives -1; synchronized with release, so after release
     * the page is simply not told.
     */
    protected synchronized void updateToJs(final UploadLogResult result) {
        try {
            int status;
            if (result == null || TextUtils.isEmpty(result.code)
                    || !result.code.trim().equalsIgnoreCase("200")) {
                SinkLog.i(TAG, "callAndroid,upload log fail");
                status = -1;
            } else {
                SinkLog.i(TAG, "callAndroid,upload log success");
                status = 0;
            }

            if (mWebView == null) {
                return;
            }

            String text = "Javascript:window.lebo.asynCallbackForAndroid(" + status + ")";
            // evaluateJavascript exists from KITKAT; older versions run the same script by loading
            // it as a javascript: URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebView.evaluateJavascript(text, null);
            } else {
                mWebView.loadUrl(text);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Repeated calls only dismiss the loading UI again, since the WebView branch runs once per
     * showWebView.
     */
    public synchronized void release() {
        SinkLog.i(TAG, "release");
        UILife.getInstance().dismiss();
        if (mWebView != null) {
            removeAllViews();
            mWebView = null;
        }
    }
}
