/*
 * Decides whether a USB mirroring cast may start, and then starts it through the Dispatcher, opens
 * a TipActivity dialog, or stops it. startCast stores the latest audio and video OutParameters and
 * picks a show type from the dongle feature, the receive-rights feature and the remaining trial
 * time. findSamePlayInfo pairs audio and video that share a session ID, so startCastAfterPreempt
 * and stop act on both. usbMirrorAuth loads the buy and login entries that the dialog getters and
 * jump2UsbVipWeb read; until it runs, those return defaults or fail. setDispatcher must be called
 * before either cast method.
 */
package com.hpplay.sdk.sink.business.rights;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.bean.cloud.VipResInfoBean;
import com.hpplay.sdk.sink.business.Dispatcher;
import com.hpplay.sdk.sink.business.TipActivity;
import com.hpplay.sdk.sink.business.view.VipAuthWebView;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.rights.RightsManager;
import com.hpplay.sdk.sink.rights.VipAuthSDK;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.ComponentTrigger;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.WebViewUtils;
import com.hpplay.sdk.sink.vipres.VipResManager;

public class UsbRightsManager {
    private final String TAG = "UsbRightsManager";
    private static UsbRightsManager sInstance;
    private VipResInfoBean.DataEntity mUsbMirrorDataEntity;
    private OutParameters mLastAudioPlayInfo;
    private OutParameters mLastVideoPlayInfo;
    private String mLoginAddress;
    private Dispatcher mDispatcher;
    public static final int WEB_TYPE_BUY = 1;
    public static final int WEB_TYPE_LOGIN = 2;
    public static final int SHOW_REJECT = 0; // reject dialog
    public static final int SHOW_RIGHT = 1; // normal cast
    public static final int SHOW_TRIAL = 2; // trial dialog
    /**
     * Records which branch startCast last took, for getUsbShowType; it keeps its old value when an
     * audio request arrives without the rights feature.
     */
    private int mLastShowType = SHOW_REJECT; // 上次弹框的情况


    private UsbRightsManager() {
    }

    public synchronized static UsbRightsManager getInstance() {
        if (sInstance == null) {
            sInstance = new UsbRightsManager();
        }
        return sInstance;
    }

    public void setDispatcher(Dispatcher dispatcher) {
        mDispatcher = dispatcher;
    }

    public void startCast(Context context, final OutParameters playInfo) {
        // Only mimeType 101 (audio) and 102 (video) are stored, each replacing the last of its
        // kind, so findSamePlayInfo always sees the latest pair.
        if (playInfo.mimeType == 101) {
            mLastAudioPlayInfo = playInfo;
        } else if (playInfo.mimeType == 102) {
            mLastVideoPlayInfo = playInfo;
        }
        // When Feature.isLeBoDongle() holds, the rights checks are skipped and the cast always
        // starts.
        if (Feature.isLeBoDongle()) { // 魔法棒投屏必返
            mLastShowType = SHOW_RIGHT;
            mDispatcher.startCastAfterPreempt(playInfo);
            return;
        }
        if (RightsManager.getSingleInstance().isReceiveContainFeature("LEBO_USBJX")) {
            // The default -1 and a value of 0 both cast by right; for example, setLimitTime(30)
            // leads to the trial dialog instead.
            if (getLimitTime() > 0) { // 有体验权, 弹权益弹框
                mLastShowType = SHOW_TRIAL;
                SinkLog.i(TAG, "startCast usb auth by trial");
                usbMirrorAuth(context, playInfo);
            } else {
                mLastShowType = SHOW_RIGHT;
                SinkLog.i(TAG, "startCast usb cast by right");
                mDispatcher.startCastAfterPreempt(playInfo);
            }
        } else { // 没权益有弹框
            // Without the feature, only video triggers the reject dialog; an audio request is just
            // stored so it can be paired with its video by session ID.
            if (playInfo.mimeType == 102) {
                SinkLog.i(TAG, "startCast usb auth by reject");
                mLastShowType = SHOW_REJECT;
                usbMirrorAuth(context, playInfo);
            }
        }
    }

    /**
     * Starts the given cast, then its same-session partner if one was stored; null input is
     * ignored.
     */
    public void startCastAfterPreempt(final OutParameters playInfo) {
        if (playInfo == null) {
            SinkLog.i(TAG, "startCastAfterPreempt ignore");
            return;
        }
        mDispatcher.startCastAfterPreempt(playInfo);
        OutParameters sameCastInfo = findSamePlayInfo(playInfo);
        if (sameCastInfo != null) {
            mDispatcher.startCastAfterPreempt(sameCastInfo);
        }
    }

    /**
     * Returns mLastShowType only when playInfo matches the stored video by session ID and protocol
     * and that protocol equals 102; any other input, null included, yields SHOW_REJECT.
     */
    public int getUsbShowType(OutParameters playInfo) {
        if (playInfo != null && mLastVideoPlayInfo != null && TextUtils.equals(playInfo.sessionID, mLastVideoPlayInfo.sessionID)
                && playInfo.protocol == mLastVideoPlayInfo.protocol && playInfo.protocol == 102) {
            return mLastShowType;
        }
        return SHOW_REJECT;
    }

    /**
     * Both the purchase entry and a login address are needed for the dialog; otherwise a toast is
     * shown and the cast and its partner are stopped.
     */
    private void usbMirrorAuth(final Context context, final OutParameters playInfo) {
        SinkLog.i(TAG, "start usbMirrorAuth vipresinfo cloud config");
        mUsbMirrorDataEntity = VipResManager.getInstance().getEntity("VIPZYW_TV_USBMIRROR");
        VipResInfoBean.DataEntity entity = VipResManager.getInstance().getEntity("TV_LOGIN");
        // A missing login entry leaves any address from an earlier call in place, so it only
        // reaches the failure branch if no address was ever loaded.
        if (entity != null) {
            mLoginAddress = entity.url;
        }
        if (mUsbMirrorDataEntity != null && mLoginAddress != null) {
            showTrailDialog(context, playInfo);
        } else {
            SinkLog.w(TAG, "usb auth request failed");
            LeboToast.show(context, Resource.getString("usb_mirror_request_error"), 1);
            stop(playInfo);
        }
    }

    /**
     * Stays -1 until setLimitTime is called; only values above zero select the trial path in
     * startCast.
     */
    private int mLimitTime = -1; // 试用剩余时间

    public void setLimitTime(int limitTime) {
        mLimitTime = limitTime;
    }

    public int getLimitTime() {
        return mLimitTime;
    }

    private void showTrailDialog(final Context context, final OutParameters playInfo) {
        SinkLog.i(TAG, "showTrailDialog");
        // Audio returns without a dialog. FLAG_ACTIVITY_NEW_TASK lets the activity start from a
        // non-Activity context.
        if (playInfo.mimeType == 101) {
            return;
        }
        Intent dialogIntent = new Intent(context, TipActivity.class);
        dialogIntent.putExtra("type", 5);
        dialogIntent.putExtra("isLogin", VipAuthSDK.getInstance().isLogin());
        dialogIntent.putExtra("playInfo", playInfo.toBundle());
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentTrigger.startActivity(context, dialogIntent);
    }

    public String getUsbDialogContent() {
        // Falls back to the bundled default text until usbMirrorAuth has loaded the entry.
        if (mUsbMirrorDataEntity == null) {
            return Resource.getString("usb_mirror_default_content");
        }
        return mUsbMirrorDataEntity.context;
    }

    public String getUsbDialogBuyUrl() {
        if (mUsbMirrorDataEntity == null) {
            SinkLog.i(TAG, "getUsbDialogBuyUrl datas id is emtpy");
            return null;
        }
        return mUsbMirrorDataEntity.url;
    }

    public String getUsbDialogLoginUrl() {
        return mLoginAddress;
    }

    /**
     * Set by jump2UsbVipWeb and cleared by the view's onDestroy callback.
     */
    VipAuthWebView mWebView;
    boolean isWebViewShowing = false;

    /**
     * Uses the purchase URL for WEB_TYPE_BUY and the login address for any other type. Returns
     * false without adding a view when that URL is missing or creation throws; on success the view
     * fills the group.
     */
    public boolean jump2UsbVipWeb(Context context, final ViewGroup group, int type, final VipAuthWebView.OnWebViewFinishedListener listener) {
        String url = null;
        if (type == WEB_TYPE_BUY) { // 购买
            if (mUsbMirrorDataEntity == null) {
                SinkLog.w(TAG, "open vip webview failed, mUsbMirrorDataEntity is null");
                return false;
            }
            if (TextUtils.isEmpty(mUsbMirrorDataEntity.url)) {
                SinkLog.w(TAG, "open vip webview failed, web url is empty");
                return false;
            }
            url = mUsbMirrorDataEntity.url;
        } else { // 登录
            if (TextUtils.isEmpty(mLoginAddress)) {
                SinkLog.w(TAG, "open vip webview failed, mLoginAddress is empty");
                return false;
            }
            url = mLoginAddress;
        }
        try {
            WebViewUtils.hookWebView();
            mWebView = new VipAuthWebView(context, url, true, 8);
            mWebView.setWebViewListener(new VipAuthWebView.VipAuthWebViewListener() {
                @Override
                public void onDestroy(int source) {
                    group.removeView(mWebView);
                    mWebView = null;
                    isWebViewShowing = false;
                    if (listener != null)
                        listener.onWebViewFinished();
                }
            });
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            group.addView(mWebView, layoutParams);
        } catch (Exception e) {
            SinkLog.w(TAG, "jump2UsbVipWeb,Exception: " + e);
            return false;
        }
        isWebViewShowing = true;
        return true;
    }

    /**
     * mWebView is null before jump2UsbVipWeb succeeds and after onDestroy, so callers check
     * isWebViewShowing first.
     */
    public void handleWebViewKeyEvent(KeyEvent event) {
        mWebView.handleKeyEvent(event);
    }

    public boolean isWebViewShowing() {
        return isWebViewShowing;
    }

    public void stop(OutParameters playInfo) {
        SinkLog.i(TAG, "stop " + playInfo);
        Session.getInstance();
        // bridge.stop receives only keys, so each OutParameters is put into outParametersMap under
        // its key beforehand.
        BridgeContext.getInstance().outParametersMap.put(playInfo.getKey(), playInfo);
        OutParameters sameCastInfo = findSamePlayInfo(playInfo);
        if (sameCastInfo != null) {
            BridgeContext.getInstance().outParametersMap.put(sameCastInfo.getKey(), sameCastInfo);
        }
        BridgeContext.getInstance().bridge.stop(playInfo.getKey(), false);
        if (sameCastInfo != null) {
            SinkLog.i(TAG, "stop mSameCastInfo  " + sameCastInfo.getKey());
            BridgeContext.getInstance().bridge.stop(sameCastInfo.getKey(), false);
        }
        reportEnd(playInfo);
        if (sameCastInfo != null) {
            reportEnd(sameCastInfo);
        }
    }

    /**
     * Type 101 gets the audio end report and 102 the video report with zeroed figures; other types
     * send nothing.
     */
    private void reportEnd(OutParameters playInfo) {
        if (playInfo == null) {
            SinkLog.i(TAG, "reportEnd ignore, invalid input");
            return;
        }
        SinkLog.i(TAG, "reportEnd");
        switch (playInfo.mimeType) {
            case 101:
                SinkLog.i(TAG, "reportEnd MIMETYPE_AUDIO");
                CastDataReport.reportAudioEnd(playInfo);
                break;
            case 102:
                SinkLog.i(TAG, "reportEnd MIMETYPE_VIDEO");
                CastDataReport.reportVideoEnd(playInfo, 0, 0, "", 0L, 0L, -1);
                break;
        }
    }

    /**
     * Returns the stored entry of the opposite kind with the same session ID: audio pairs with the
     * last video, any other type with the last audio, otherwise null.
     */
    private OutParameters findSamePlayInfo(OutParameters playInfo) {
        if (playInfo.mimeType == 101) {
            if (mLastVideoPlayInfo != null && TextUtils.equals(mLastVideoPlayInfo.sessionID, playInfo.sessionID)) {
                return mLastVideoPlayInfo;
            }
        } else {
            if (mLastAudioPlayInfo != null && TextUtils.equals(mLastAudioPlayInfo.sessionID, playInfo.sessionID)) {
                return mLastAudioPlayInfo;
            }
        }
        return null;
    }

    /**
     * The next getInstance builds a fresh instance with all state reset.
     */
    public static void releaseInstance() {
        sInstance = null;
    }
}
