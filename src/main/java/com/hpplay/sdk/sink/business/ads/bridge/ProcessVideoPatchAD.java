/*
 * Runs the video patch ad that plays before on-demand video and hands control back to playback
 * when it ends. requestAD gets ads either from a network request through VideoPatchADRequest or
 * from its held list, and processData picks a single or combined patch. The bean that patch
 * chooses is shown through the ADDispatcher, which calls back into this object's onADLoad,
 * onADStart, onADEnd and createADController. While the ad runs, remote keys are mapped to skip,
 * VIP or creative actions; the last two open a VipAuthWebView that pauses the ad until the page is
 * destroyed. release tears down the dispatcher, the rights listener and any pending request.
 */
package com.hpplay.sdk.sink.business.ads.bridge;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.api.AppRightsBean;
import com.hpplay.sdk.sink.api.IAppRightsUpdateListener;
import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.ads.ADDispatcher;
import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.business.ads.bean.TipsBean;
import com.hpplay.sdk.sink.business.ads.bridge.front.CombineVideoPatch;
import com.hpplay.sdk.sink.business.ads.bridge.front.IVideoPatch;
import com.hpplay.sdk.sink.business.ads.bridge.front.SingleVideoPatch;
import com.hpplay.sdk.sink.business.ads.cloud.VideoPatchADRequest;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.business.ads.controller.video.VideoADController;
import com.hpplay.sdk.sink.business.player.AbsControllerView;
import com.hpplay.sdk.sink.business.view.VipAuthWebView;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.VideoCacheUtils;
import com.hpplay.sdk.sink.util.WebViewUtils;

import java.util.List;

public class ProcessVideoPatchAD extends ProcessDataReport {
    private final String TAG = "AD_ProcessVideoPatchAD";
    /**
     * Passed both to the base requestAD and to CombineVideoPatch, so both see the same position
     * value.
     */
    private final int AD_POSITION = 1;// 点播
    private Context mContext;
    /**
     * Assigned in onADStart: a controller whose type is 1000 becomes the main one, and any other
     * type goes to mSubADController.
     */
    private BaseADController mMainADController;// 主类型AD controller
    private BaseADController mSubADController; // 辅助类型AD controller
    ADDispatcher mADDispatcher; // 负责广告展示前的逻辑
    RelativeLayout mRootLayout = null;
    private IVideoPatch mVideoPatch;
    /**
     * Reset to false by each requestAD. Set to true once playVideo sends an end of type 1000 or
     * -1, so later ends of those types are dropped. While false, handleKeyEvent may swallow keys
     * for the ad.
     */
    private boolean isPlayVideo = false;
    private IAppRightsUpdateListener mAppRightsUpdateListener;
    /**
     * Non-null only while the VIP or creative page is attached to mRootLayout; its onDestroy
     * listener sets it back to null.
     */
    VipAuthWebView mVipAuthWebView;
    /**
     * Set by notifyRefreshVipAuthUI; when the web page closes, true means release and false means
     * resume the ad.
     */
    boolean isNotify;
    private IPlayer.OnInfoListener mOnInfoListener;

    public ProcessVideoPatchAD(Context context, RelativeLayout rootLayout) {
        super(context);
        // Only logs the info code and returns false; it is attached to every VideoADController
        // that createADController returns.
        mOnInfoListener = new IPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IPlayer player, int what, int extra) {
                SinkLog.i(TAG, "onInfo what:" + what);
                return false;
            }
        };
        mContext = context;
        mRootLayout = rootLayout;
        // Ads get their own full-size container. The VIP web view is later added straight to
        // mRootLayout after this container, so it is drawn above the ad.
        RelativeLayout container = new RelativeLayout(mContext);
        mRootLayout.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // This object is passed to the dispatcher and also set as its AD callback, so all
        // controller events come back to the overrides below.
        mADDispatcher = new ADDispatcher(context, container, this);
        mADDispatcher.setADCallback(this);
    }

    public VipAuthWebView getVipAuthWebView() {
        return mVipAuthWebView;
    }

    public void requestAD(OutParameters out) {
        // The base request runs first and the loading tip is shown before any ad exists.
        // isPlayVideo is then reset so this new request can end playback once.
        super.requestAD(out, AD_POSITION);
        initLoadingView(out);
        isPlayVideo = false;
        if (out != null) {
            // With handleInside the ads come from a network request, and a failed reply resumes
            // playback through playVideo(-1). Otherwise the list already held by
            // VideoPatchADRequest is used. A null out does nothing beyond the base call.
            if (out.handleInside) {
                // The listener is set on the shared request object before the request starts, so
                // the reply reaches this instance.
                VideoPatchADRequest.getInstance().setOnRequestVideoPatchADListener(new VideoPatchADRequest.OnRequestVideoPatchADListener() {
                    @Override
                    public void onRequest(OutParameters out, boolean success, List<ADBean.DataBean> adList) {
                        if (success) {
                            processData(adList, out);
                        } else {
                            SinkLog.i(TAG, "requestAD has no valid ad from net");
                            playVideo(-1);
                        }
                    }

                    @Override
                    public void onCancelRequest(OutParameters mOutParameters) {
                        SinkLog.i(TAG, "onCancelRequest");
                    }
                });
                VideoPatchADRequest.getInstance().requestVideoPatchAD(out, "1");
            } else {
                processData(VideoPatchADRequest.getInstance().getADList(), out);
            }
        }
    }

    final void processData(List<ADBean.DataBean> adList, OutParameters out) {
        SinkLog.i(TAG, "processData");
        // A null or empty list returns without calling playVideo, so no end callback is sent from
        // here.
        if (adList != null && adList.size() > 0) {
            if (!isCombineAD(adList)) {
                mVideoPatch = new SingleVideoPatch(mContext);
            } else {
                mVideoPatch = new CombineVideoPatch(mContext, out, AD_POSITION);
            }
            mVideoPatch.processADBeans(adList, new IVideoPatch.ProcessResultListener() {
                @Override
                public void onResult(ADBean.DataBean bean) {
                    if (mADDispatcher == null) {
                        SinkLog.w(TAG, "invalid ad dispatcher 1, this should be released");
                        return;
                    }
                    boolean success = mADDispatcher.showAD(bean); // 开始展示AD
                    // If the dispatcher cannot show the chosen bean, a type 1000 end is reported
                    // so the video starts instead of waiting.
                    if (!success) {
                        SinkLog.i(TAG, "requestAD has no valid ad");
                        playVideo(1000);
                    }
                }
            });
        }
    }

    /**
     * True only for two or more beans on API 21 or later that all share the same t. Example: t
     * values [2,2,2] give true, [2,3] give false at i=1, and a single bean gives false, which
     * selects SingleVideoPatch.
     */
    private boolean isCombineAD(List<ADBean.DataBean> adList) {
        if (adList == null) {
            SinkLog.w(TAG, "isCombineAD invalid input");
            return false;
        }
        SinkLog.i(TAG, "isCombineAD bean size:" + adList.size());
        if (adList.size() <= 1) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            SinkLog.w(TAG, "isCombineAD device no support");
            return false;
        }
        int oldType = adList.get(0).t;
        for (int i = 1; i < adList.size(); i++) {
            int currentType = adList.get(i).t;
            if (currentType != oldType) {
                SinkLog.w(TAG, "isCombineAD ad type not equal");
                return false;
            }
        }
        return true;
    }

    private void initLoadingView(OutParameters out) {
        SinkLog.i(TAG, "initLoadingView");
        // The loading tip is skipped on the MI controller feature, for a null out, or when a
        // cached video bean exists for the play URL.
        if (AbsControllerView.FEATURE_MEDIA_CONTROLLER != AbsControllerView.MEDIA_CONTROLLER_MI) {
            if (out == null) {
                SinkLog.i(TAG, "initLoadingView,not show loading");
                return;
            }
            if (VideoCacheUtils.getInstance().getCacheVideoBean(out.getPlayUrl()) != null) {
                return;
            }
            UILife.getInstance().show(mContext, Resource.getString("player_loading_tip_casting"), null);
        }
    }

    /**
     * Re-reads the loading text from resources so a tip that is already showing follows a language
     * change.
     */
    public void updateUiByLanguage() {
        if (UILife.getInstance().isShowing()) {
            if (UILife.getInstance().getTitleView() != null) {
                UILife.getInstance().getTitleView().setText(Resource.getString("player_loading_tip_casting"));
            }
        }
    }

    final void playVideo(int type) {
        SinkLog.i(TAG, "playVideo type: " + type + "  mPlayInfo out: " + System.identityHashCode(mPlayInfo));
        if (mADCallback != null) {
            // Only types 1000 and -1 are deduplicated. Example: a failed request sends -1, and a
            // later 1000 end is ignored. Type 1001 from onADEnd is always forwarded. After release
            // mADCallback is null, so nothing is sent.
            if (type == 1000 || type == -1) {
                if (isPlayVideo) {
                    SinkLog.i(TAG, "playVideo ignore, ad end already call");
                    return;
                }
                isPlayVideo = true;
            }
            mADCallback.onADEnd(ProcessVideoPatchAD.this, type);
        }
    }

    public void resume() {
        SinkLog.i(TAG, "resume " + mMainADController);
        // Pause and resume act only when the main controller is a VideoADController; other
        // controller types are left as they are.
        if (mMainADController instanceof VideoADController) {
            ((VideoADController) mMainADController).resume();
        }
    }

    public void pause() {
        SinkLog.i(TAG, "pause " + mMainADController);
        if (mMainADController instanceof VideoADController) {
            ((VideoADController) mMainADController).pause();
        }
    }

    // 就是把 subAD 关了
    public void notifyShowElectronicAD(int type) {
        // The sub controller is released only when its effective bean's subADPosition equals type;
        // any other position leaves it running.
        if (mSubADController == null) {
            SinkLog.i(TAG, "notifyShowElectronicAD ignore 1");
            return;
        }
        SinkLog.i(TAG, "notifyShowElectronicAD pos: " + type);
        EffectiveBean bean = mSubADController.getEffectiveBean();
        if (bean == null) {
            SinkLog.i(TAG, "notifyShowElectronicAD ignore 2");
            return;
        }
        if (bean.subADPosition == type) {
            SinkLog.i(TAG, "notifyShowElectronicAD release sub ad");
            mSubADController.release();
            mSubADController = null;
        }
    }

    @Override
    public void onADLoad(BaseADController controller) {
        super.onADLoad(controller);
        int type = controller.getADType();
        if (mADCallback != null) {
            mADCallback.onADLoad(this, type);
        }
    }

    @Override
    public void onADStart(BaseADController controller) {
        super.onADStart(controller);
        int type = controller.getADType();
        SinkLog.i(TAG, "onADStart " + type);
        // The start of a main ad removes the loading tip and the MI cover before the ad is
        // recorded as the main controller.
        if (type == 1000) {
            UILife.getInstance().dismiss();
            UILife.getInstance().dismissMiCover(mContext);
            mMainADController = controller;
        } else {
            mSubADController = controller;
        }
        if (mADCallback != null) {
            mADCallback.onADStart(this, type);
        }
    }

    @Override
    public void onADPatch(BaseADController baseADController, int progress) {
        SinkLog.i(TAG, "onADPatch:" + progress);
        // Progress goes to whichever patch processData created; it is dropped if no patch exists
        // yet.
        if (mVideoPatch != null) {
            mVideoPatch.onADPatch(baseADController, progress);
        }
    }

    @Override
    public void onADError(BaseADController controller, String error) {
        super.onADError(controller, error);
    }

    @Override
    public void onADEnd(BaseADController controller, int errorCode) {
        super.onADEnd(controller, errorCode);
        final int type = controller.getADType();
        // Types 1000 and 1001 end the patch through playVideo; any other type is only logged and
        // playback is not resumed.
        if (type == 1000
                || type == 1001) {
            playVideo(controller.getADType());
            return;
        }
        SinkLog.w(TAG, "onADEnd invalid ad type " + type);
    }

    @Override
    public BaseADController createADController(EffectiveBean effectiveBean) {
        // Returns null until processData has created a patch, because the patch builds the
        // controller.
        if (mVideoPatch == null) {
            return null;
        }
        BaseADController videoADController = mVideoPatch.createADController(effectiveBean);
        if (videoADController instanceof VideoADController) {
            ((VideoADController) videoADController).setOnInfoListener(mOnInfoListener);
        }
        return videoADController;
    }

    @Override
    public boolean handleKeyEvent(KeyEvent keyEvent) {
        // While the ad is active, MENU is always swallowed and other keys may be taken by
        // interruptKey. Once playVideo has run, every key goes to the base handler.
        if (!isPlayVideo) {
            int keyCode = keyEvent.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                return true;
            }
            if (interruptKey(keyEvent)) {
                return true;
            }
        }
        return super.handleKeyEvent(keyEvent);
    }

    /**
     * Needs both a dispatcher and a main controller with an effective bean. An open web view
     * receives every key first. Otherwise center maps to 5, back to 6 and up, down, left and right
     * to 1 through 4, the same codes getADKeyName names.
     */
    private boolean interruptKey(KeyEvent keyEvent) {
        if (mADDispatcher != null && mMainADController != null) {
            int keyCode = keyEvent.getKeyCode();
            EffectiveBean effectiveBean = mMainADController.getEffectiveBean();
            if (effectiveBean == null) {
                return false;
            } else {
                if (mVipAuthWebView != null) {
                    return mVipAuthWebView.handleKeyEvent(keyEvent);
                }
                if (Utils.isCenterKey(keyEvent)) {
                    if (handleVipAndSkipAdKeyEvent(keyEvent, effectiveBean, 5)) {
                        return true;
                    }
                } else if (KeyEvent.KEYCODE_BACK == keyCode) {
                    if (handleVipAndSkipAdKeyEvent(keyEvent, effectiveBean, 6)) {
                        return true;
                    }
                } else {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                            if (handleVipAndSkipAdKeyEvent(keyEvent, effectiveBean, 1)) {
                                return true;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            if (handleVipAndSkipAdKeyEvent(keyEvent, effectiveBean, 2)) {
                                return true;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            if (handleVipAndSkipAdKeyEvent(keyEvent, effectiveBean, 3)) {
                                return true;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            if (handleVipAndSkipAdKeyEvent(keyEvent, effectiveBean, 4)) {
                                return true;
                            }
                            break;
                        default:
                            break;

                    }
                }
            }
        }
        return false;
    }

    /**
     * Both ACTION_DOWN and ACTION_UP return true, so the whole key press is consumed, but the
     * action runs only on ACTION_UP.
     */
    public boolean handleVipAndSkipAdKeyEvent(KeyEvent keyEvent, EffectiveBean effectiveBean, int adKeyCode) {
        boolean showSkipTips = mMainADController.canSkipAD();
        SinkLog.i(TAG, "handleVipAndSkipAdKeyEvent canSkip:" + showSkipTips + ", adKey:" + adKeyCode);
        boolean result = false;
        int action = keyEvent.getAction();
        // With tips configured, the key's keyType decides: 0 skips by release, 2 opens the VIP
        // page and 3 opens the creative page. Any other keyType, or no entry for the key, returns
        // false.
        if (!TextUtils.isEmpty(effectiveBean.tipsArr)) { //按 tips 配置处理
            TipsBean.Keys adKeyCodeInfo = mMainADController.getTipsKey(adKeyCode);
            if (adKeyCodeInfo != null) {
                if (adKeyCodeInfo.keyType == 0) { //跳过
                    if (action == KeyEvent.ACTION_UP) {
                        release();
                    }
                    SinkLog.i(TAG, "handleVipAndSkipAdKeyEvent skip " + getADKeyName(adKeyCode));
                    result = true;
                } else if (adKeyCodeInfo.keyType == 2) { //vip调用
                    if (action == KeyEvent.ACTION_UP) {
                        openVipWebView(adKeyCodeInfo.url, effectiveBean, adKeyCodeInfo.keyType);
                    }
                    SinkLog.i(TAG, "handleVipAndSkipAdKeyEvent vip " + getADKeyName(adKeyCode));
                    result = true;
                } else if (adKeyCodeInfo.keyType == 3) { //创意广告
                    if (action == KeyEvent.ACTION_UP) {
                        openVipWebView(adKeyCodeInfo.url, effectiveBean, adKeyCodeInfo.keyType);
                    }
                    SinkLog.i(TAG, "handleVipAndSkipAdKeyEvent creative " + getADKeyName(adKeyCode));
                    result = true;
                }
            }
        } else { //按 vipSkipKey / skipKey 处理
            // vipSkipKey is checked first, so if it equals skipKey the VIP page wins. The plain
            // skip works only when the controller reports canSkipAD.
            if (effectiveBean.vipSkipKey == adKeyCode) {
                if (action == KeyEvent.ACTION_UP) {
                    openVipWebView(effectiveBean.vipSkipUrl, effectiveBean, 2);
                }
                result = true;
                SinkLog.i(TAG, "handleVipAndSkipAdKeyEvent interrupt " + getADKeyName(adKeyCode) + " by vip skip");
            } else if (effectiveBean.skipKey == adKeyCode && showSkipTips) {
                if (action == KeyEvent.ACTION_UP) {
                    release();
                }
                result = true;
                SinkLog.i(TAG, "handleVipAndSkipAdKeyEvent interrupt " + getADKeyName(adKeyCode));
            }
        }
        return result;
    }

    public void notifyRefreshVipAuthUI() {
        // isNotify is set before notifyVip so that an open web view releases, rather than resumes,
        // when it closes. With no web view the release happens at once.
        isNotify = true;
        notifyVip();
        if (mVipAuthWebView != null) {
            SinkLog.i(TAG, "notifyRefreshVipAuthUI VipAuthWebView not null");
        } else {
            SinkLog.i(TAG, "notifyRefreshVipAuthUI VipAuthWebView is null,release");
            release();
        }
    }

    // 打开 vip / 创意广告页面，并暂停当前广告
    private void openVipWebView(String url, EffectiveBean effectiveBean, int mType) {
        // An empty URL returns before pause, so the ad keeps playing.
        if (TextUtils.isEmpty(url)) {
            SinkLog.i(TAG, "openVipAuthWebView url is empty");
            return;
        }
        SinkLog.i(TAG, "openVipWebView");
        try {
            WebViewUtils.hookWebView();
            // Only for isLeboApk is a rights listener added to the Session list. When rights
            // report isFreedADVip it posts the refresh to mRootLayout's UI thread. release removes
            // it.
            if (ConfigControl.isLeboApk) {
                mAppRightsUpdateListener = new IAppRightsUpdateListener() {
                    @Override
                    public void onUpdateAppRights(AppRightsBean appRightsBean) {
                        if (appRightsBean != null && appRightsBean.isFreedADVip && mRootLayout != null) {
                            SinkLog.i(TAG, "onUpdateAppRights," + appRightsBean.toString());
                            mRootLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyRefreshVipAuthUI();
                                }
                            });
                        }
                    }
                };
                Session.getInstance().mAppRightsUpdateListenerList.add(mAppRightsUpdateListener);
            }
            // The main ad id is passed as a string to the page.
            mVipAuthWebView = new VipAuthWebView(mContext, url, String.valueOf(effectiveBean.mainADId));
            mVipAuthWebView.setWebViewListener(new VipAuthWebView.VipAuthWebViewListener() {
                @Override
                public void onDestroy(int errorCode) {
                    // Closing the page detaches and forgets it, then either ends the ad, when a
                    // VIP refresh arrived, or resumes it.
                    mRootLayout.removeView(mVipAuthWebView);
                    mVipAuthWebView = null;
                    SinkLog.i(TAG, "onDestroy isNotify:" + isNotify);
                    if (isNotify) {
                        release();
                    } else {
                        resume();
                    }
                }
            });
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mRootLayout.addView(mVipAuthWebView, layoutParams);
            // mType is 2 for VIP and 3 for creative, matching the keyType that opened the page.
            reportTouch(mPlayInfo, mMainADController, mType);
        } catch (Exception e) {
            SinkLog.w(TAG, "openVipWebView,Exception: " + e);
            return;
        }
        pause();
    }


    public void release() {
        SinkLog.i(TAG, "release");
        // The listener field is not cleared, so release can safely be called again without a
        // second removal.
        if (mAppRightsUpdateListener != null) {
            Session.getInstance().mAppRightsUpdateListenerList.remove(mAppRightsUpdateListener);
        }
        if (mADDispatcher != null) {
            mADDispatcher.release();
            mADDispatcher = null;
        }
        UILife.getInstance().dismiss();
        // Clearing the callback makes any later playVideo call a no-op for this instance.
        mADCallback = null;
        // The pending network request is cancelled only when there is no play info or the ad is
        // handled inside; ads played in a third-party player keep their request.
        if (mPlayInfo == null || mPlayInfo.handleInside) {
            VideoPatchADRequest.getInstance().interruptRequest();
        } else {
            SinkLog.i(TAG, "release with unCall cancelRequest" + ",because play ad in third player");
        }
    }

    /**
     * Used only in logs; codes outside 1 to 6 return "unknow".
     */
    public String getADKeyName(int keyCode) {
        String result = "unknow";
        if (keyCode == 1) {
            result = "KEY_UP";
        } else if (keyCode == 2) {
            result = "KEY_DOWN";
        } else if (keyCode == 3) {
            result = "KEY_LEFT";
        } else if (keyCode == 4) {
            result = "KEY_RIGHT";
        } else if (keyCode == 5) {
            result = "KEY_CENTER";
        } else if (keyCode == 6) {
            result = "KEY_BACK";
        }
        return result;
    }
}
