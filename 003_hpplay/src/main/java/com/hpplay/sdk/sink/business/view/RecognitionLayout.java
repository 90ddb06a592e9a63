/*
 * Hosts a full-size web page for a recognition flow and links it both ways with native code. The
 * constructor first registers a callback adapter in the shared Session. It then builds a JSON
 * string of session and device values, and finally creates the web view, attaches a JavaScript
 * bridge and loads the given path. The page reads paramsJson through the bridge, and state
 * messages that arrive through the Session callback are pushed into the page as script calls.
 * Detaching from the window clears the Session slot, so later messages no longer reach this
 * layout.
 */
package com.hpplay.sdk.sink.business.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.RelativeLayout;

import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.sdk.sink.auth.VipAuthManager;
import com.hpplay.sdk.sink.feature.IRecognitionCallback;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.util.MacAddressUtil;
import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class RecognitionLayout extends RelativeLayout {
    private static final String TAG = "RecognitionLayout";
    private CommonWebView webView;
    Activity activity;
    String paramsJson = "";
    private IRecognitionCallback recognitionCallback;

    public RecognitionLayout(Context context, String path) {
        super(context);
        recognitionCallback = new RecognitionCallbackAdapter(this);
        // activity stays null when the context is not an Activity, yet the web view, the parameter
        // lookups and the bridge's toast and close calls all use it.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        Session.getInstance().mRecognitionCallback = recognitionCallback;
        // Runs before initWebView, so paramsJson is filled before the page is loaded and can ask
        // for it through the bridge.
        buildParamsJson();
        initWebView(path);
    }

    private void initWebView(String path) {
        SinkLog.i(TAG, "initWebView");
        webView = new CommonWebView(activity);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(webView, lp);
        webView.addJavascriptBridge(new RecognitionJsBridge(this));
        webView.requestFocus();
        webView.loadUrl(path);
    }

    /**
     * msg is pasted in as the raw script argument, so it must already be valid JavaScript, such as
     * a JSON object literal. The first load makes sure window.lebo exists, so the second call has
     * an object to run on.
     */
    final void notifyRecognitionState(String msg) {
        SinkLog.i(TAG, "listenerNotice msg: " + msg);
        webView.loadUrl("javascript:window.lebo=window.lebo||{}");
        webView.loadUrl("javascript:window.lebo.listenerNotice(" + msg + ")");
    }

    @Override
    protected void onDetachedFromWindow() {
        Session.getInstance().mRecognitionCallback = null;
        super.onDetachedFromWindow();
    }

    /**
     * A failing put is only logged, and paramsJson then holds whatever keys were added before the
     * failure, still as valid JSON text.
     */
    private void buildParamsJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("token", Session.getInstance().mToken);
            json.put("appid", Session.getInstance().mAppId);
            json.put("uid", Session.getInstance().getUid());
            json.put("hid", Session.getInstance().getHid());
            json.put("uuid", VipAuthManager.getInstance().getUuid());
            json.put("mac", MacAddressUtil.getMacAddress(activity));
            json.put("versionCode", Utils.getVersionCode(activity));
            json.put("version", Utils.getVersionName(activity));
            json.put("rsv", Utils.getAllVersion());
            json.put("mfrs", Build.MANUFACTURER);
            json.put("systemVersion", Build.VERSION.SDK_INT);
            json.put("ip", DeviceUtil.getIPAddress(activity));
            json.put("aid", Utils.getAidMd5(activity));
        } catch (JSONException e) {
            SinkLog.w(TAG, e);
        }
        paramsJson = json.toString();
    }
}
