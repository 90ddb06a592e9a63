/*
 * Process-wide singleton that decides whether a USB mirror cast may start, and drives the paid or
 * trial authorisation flow. startCast records the latest audio and video parameters, picks an
 * authState, and either starts the cast through the Dispatcher or fetches cloud config and opens
 * TipActivity. If the config is missing, it stops the cast instead. The dialog side reads the
 * content, buy URL and login address and opens a VipAuthWebView; UsbVipWebListener resets the web
 * view state when that view is destroyed. findSameCastInfo pairs audio and video of one session so
 * that start and stop act on both. setDispatcher must be called before any start method.
 */
package com.hpplay.sdk.sink.business.usb;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Toast;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.Dispatcher;
import com.hpplay.sdk.sink.business.TipActivity;
import com.hpplay.sdk.sink.business.view.VipAuthWebView;
import com.hpplay.sdk.sink.business.view.WebViewFinishedListener;
import com.hpplay.sdk.sink.business.widget.ToastHelper;
import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.resource.CloudConfigEntity;
import com.hpplay.sdk.sink.resource.ResPositionRequest;
import com.hpplay.sdk.sink.auth.RightsManager;
import com.hpplay.sdk.sink.auth.VipAuthManager;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.WebViewHelper;
import com.hpplay.sdk.sink.util.ActivityLauncher;

public class UsbRightsManager {
    private final String tag = "UsbRightsManager";
    private static UsbRightsManager instance;
    public static final int WEB_TYPE_VIP = 1;
    public static final int WEB_TYPE_LOGIN = 2;
    private CloudConfigEntity usbMirrorData;
    private String loginAddress;
    /**
     * Result of the last startCast decision, one of the STATE_* codes. It is shared across
     * sessions and read through getRightsState.
     */
    private int authState = 0;
    public static final int STATE_REJECT = 0;
    public static final int STATE_RIGHT = 1;
    public static final int STATE_TRIAL = 2;
    /**
     * Package-visible so that UsbVipWebListener can clear them when the web view is destroyed.
     */
    VipAuthWebView vipWebView;
    boolean vipWebOpened = false;
    //-1代表没有
    private int trialCount = -1;
    //##for auth usb
    private OutParameters videoParameters;
    private OutParameters audioParameters;
    private Dispatcher dispatcher;

    private UsbRightsManager() {
    }

    /**
     * Lazy creation under the class lock. After releaseInstance, the next call builds a fresh
     * instance with trialCount back at -1.
     */
    public static synchronized UsbRightsManager getInstance() {
        if (instance == null) {
            instance = new UsbRightsManager();
        }

        return instance;
    }

    public void setDispatcher(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void startCast(Context context, OutParameters outParameters) {
        //mimeType: 101 音频, 102 视频
        if (outParameters.mimeType == 101) {
            audioParameters = outParameters;
        } else if (outParameters.mimeType == 102) {
            videoParameters = outParameters;
        }

        // Checks run in this order: a dongle always casts, then the LEBO_USBJX feature is checked.
        // Without the feature, only video goes to the reject dialog, and audio is neither started
        // nor stopped here.
        if (Feature.isLeBoDongle()) {
            authState = STATE_RIGHT;
            dispatcher.startCastAfterPreempt(outParameters);
        } else if (RightsManager.getInstance().isReceiveContainFeature("LEBO_USBJX")) {
            // For example, a count of 3 selects trial and shows the dialog, while -1 or 0 casts
            // straight away by right.
            if (getTrialCount() > 0) {//有试用次数,开始鉴权
                authState = STATE_TRIAL;
                SinkLog.i(tag, "startCast usb auth by trial");
                showUsbMirrorAuth(context, outParameters);
            } else {
                authState = STATE_RIGHT;
                SinkLog.i(tag, "startCast usb cast by right");
                dispatcher.startCastAfterPreempt(outParameters);
            }
        } else if (outParameters.mimeType == 102) {
            SinkLog.i(tag, "startCast usb auth by reject");
            authState = STATE_REJECT;
            showUsbMirrorAuth(context, outParameters);
        }
    }

    /**
     * A null argument is ignored. Otherwise the given stream starts first, then its same-session
     * partner, if one is recorded.
     */
    public void startCastAfterPreempt(OutParameters preemptParameters) {
        if (preemptParameters == null) {
            SinkLog.i(tag, "startCastAfterPreempt ignore");
            return;
        }

        dispatcher.startCastAfterPreempt(preemptParameters);
        OutParameters sameCastInfo = findSameCastInfo(preemptParameters);
        if (sameCastInfo != null) {
            dispatcher.startCastAfterPreempt(sameCastInfo);
        }
    }

    /**
     * Returns authState only when the session matches the stored video and both protocol fields
     * equal 102. Any other input, including null, yields STATE_REJECT.
     */
    public int getRightsState(OutParameters outParameters) {
        if (outParameters != null && videoParameters != null) {
            if (TextUtils.equals(outParameters.sessionID, videoParameters.sessionID)) {
                if (outParameters.protocol == videoParameters.protocol && outParameters.protocol == 102) {
                    return authState;
                }
            }
        }

        return STATE_REJECT;

    }

    private void showUsbMirrorAuth(Context context, OutParameters outParameters) {
        SinkLog.i(tag, "start usbMirrorAuth vipresinfo cloud config");
        // Both cloud resources are read fresh. If TV_LOGIN is absent this time, loginAddress keeps
        // the value from an earlier call.
        usbMirrorData = ResPositionRequest.getInstance().getRes("VIPZYW_TV_USBMIRROR");
        CloudConfigEntity loginConfig = ResPositionRequest.getInstance().getRes("TV_LOGIN");
        if (loginConfig != null) {
            loginAddress = loginConfig.url;
        }

        // Both the mirror resource and a login address are required. Without either, the user gets
        // a toast and the stream and its partner are stopped.
        if (usbMirrorData != null && loginAddress != null) {
            showTrialDialog(context, outParameters);
        } else {
            SinkLog.w(tag, "usb auth request failed");
            ToastHelper.showToast(context, Resource.getString("usb_mirror_request_error"), Toast.LENGTH_LONG);
            stopCast(outParameters);
        }
    }

    public void setTrialCount(int trialCount) {
        this.trialCount = trialCount;
    }

    public int getTrialCount() {
        return this.trialCount;
    }

    private void showTrialDialog(Context context, OutParameters outParameters) {
        SinkLog.i(tag, "showTrailDialog");
        // Audio never opens the dialog. NEW_TASK is set because the context may not be an
        // activity.
        if (outParameters.mimeType != 101) {
            Intent intent = new Intent(context, TipActivity.class);
            intent.putExtra("type", 5);
            intent.putExtra("isLogin", VipAuthManager.getInstance().isLoggedOut());
            intent.putExtra("playInfo", outParameters.toBundle());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityLauncher.startActivity(context, intent);
        }
    }

    public String getUsbDialogContent() {
        // Falls back to the default text when no cloud data has been loaded.
        return usbMirrorData == null ? Resource.getString("usb_mirror_default_content") : usbMirrorData.context;
    }

    public String getUsbDialogBuyUrl() {
        String buyUrl = null;
        if (usbMirrorData == null) {
            SinkLog.i(tag, "getUsbDialogBuyUrl datas id is emtpy");
        } else {
            buyUrl = usbMirrorData.url;
        }
        return buyUrl;
    }

    public String getLoginAddress() {
        return loginAddress;
    }


    /**
     * Type 1 uses the mirror resource URL, and any other type uses the login address. A missing
     * URL or any exception while building the view returns false. On success, the view fills
     * parentGroup and the open flag is set until UsbVipWebListener clears it.
     */
    public boolean openVipWebView(Context context, ViewGroup parentGroup, int type, final WebViewFinishedListener webViewFinishedListener) {
        boolean opened = false;
        String url = "";
        if (type == WEB_TYPE_VIP) {
            if (usbMirrorData == null) {
                SinkLog.w(tag, "open vip webview failed, mUsbMirrorDataEntity is null");
                return opened;
            } else if (TextUtils.isEmpty(usbMirrorData.url)) {
                SinkLog.w(tag, "open vip webview failed, web url is empty");
                return opened;
            } else {
                url = usbMirrorData.url;
            }
        } else {
            if (TextUtils.isEmpty(loginAddress)) {
                SinkLog.w(tag, "open vip webview failed, mLoginAddress is empty");
                return opened;
            }

            url = loginAddress;
        }

        try {
            WebViewHelper.prepare();
            vipWebView = new VipAuthWebView(context, url, true, 8);
            vipWebView.setDestroyListener(new UsbVipWebListener(this, parentGroup, webViewFinishedListener));
            ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            parentGroup.addView(vipWebView, para);
        } catch (Exception e) {
            SinkLog.w(tag, "jump2UsbVipWeb,Exception: " + e);
            return opened;
        }

        vipWebOpened = true;
        return true;
    }

    /**
     * vipWebView is null unless a web view is open, so callers check isVipWebOpened first.
     */
    public void dispatchKeyEvent(KeyEvent event) {
        vipWebView.onKeyEvent(event);
    }

    public boolean isVipWebOpened() {
        return vipWebOpened;
    }

    public void stopCast(OutParameters outParameters) {
        SinkLog.i(tag, "stop " + outParameters);
        Session.getInstance();
        // The stream and its partner are put into castInfoMap before stopping, because
        // castController.stop looks them up by key.
        ProtocolManager.getInstance().castInfoMap.put(outParameters.getKey(), outParameters);
        OutParameters sameCastInfo = findSameCastInfo(outParameters);
        if (sameCastInfo != null) {
            ProtocolManager.getInstance().castInfoMap.put(sameCastInfo.getKey(), sameCastInfo);
        }
        ProtocolManager.getInstance().castController.stop(outParameters.getKey(), false);
        if (sameCastInfo != null) {
            SinkLog.i(tag, "stop mSameCastInfo  " + sameCastInfo.getKey());
            ProtocolManager.getInstance().castController.stop(sameCastInfo.getKey(), false);
        }

        reportEnd(outParameters);
        if (sameCastInfo != null) {
            reportEnd(sameCastInfo);
        }
    }

    private void reportEnd(OutParameters outParameters) {
        if (outParameters == null) {
            SinkLog.i(tag, "reportEnd ignore, invalid input");
            return;
        }

        SinkLog.i(tag, "reportEnd");

        // Only audio (101) and video (102) send an end report; other types send nothing.
        switch (outParameters.mimeType) {
            case 101:
                SinkLog.i(tag, "reportEnd MIMETYPE_AUDIO");
                CastDataReport.reportAudioEnd(outParameters);
                break;
            case 102:
                SinkLog.i(tag, "reportEnd MIMETYPE_VIDEO");
                CastDataReport.reportVideoEnd(outParameters, 0, 0, "", 0L, 0L, -1);
                break;
        }
    }

    private OutParameters findSameCastInfo(OutParameters castInfo) {
        OutParameters sameCastInfo = null;
        // Pairs with the opposite kind: audio looks at the stored video, and any other type at the
        // stored audio. Matching is by sessionID, and the result is null when nothing matches.
        if (castInfo.mimeType == 101) {
            if (videoParameters != null && TextUtils.equals(videoParameters.sessionID, castInfo.sessionID)) {
                sameCastInfo = videoParameters;
            }
        } else {
            if (audioParameters != null && TextUtils.equals(audioParameters.sessionID, castInfo.sessionID)) {
                sameCastInfo = audioParameters;
            }
        }

        return sameCastInfo;
    }

    public static void releaseInstance() {
        instance = null;
    }
}
