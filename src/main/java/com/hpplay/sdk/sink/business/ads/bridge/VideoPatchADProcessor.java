/*
 * Runs the pre-roll ads shown before a cast video and decides when the main video may start.
 * startAD either registers a PatchADCloudListener and asks AdCloudManager for ads, or takes its
 * already held list. processData then picks a single or combined patch handler whose chosen items
 * go through VideoPatchResultListener into the one AdDispatcher built in the constructor. The
 * dispatcher calls back for controllers and for load, start, patch and end events. Ends of type
 * 1000 or 1001 reach playVideo, which forwards onADEnd to the listener, at most once per startAD
 * for codes 1000 and -1. While an ad runs, keys can skip it through release or open a
 * VipAuthWebView that pauses the video ad until VipAuthViewListener removes it.
 */
package com.hpplay.sdk.sink.business.ads.bridge;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.ads.AdDispatcher;
import com.hpplay.sdk.sink.business.ads.bridge.front.AdPatchProcessor;
import com.hpplay.sdk.sink.business.ads.bridge.front.CombineVideoPatch;
import com.hpplay.sdk.sink.business.ads.bridge.front.SingleVideoPatch;
import com.hpplay.sdk.sink.business.ads.cloud.AdCloudManager;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.business.ads.controller.video.VideoADController;
import com.hpplay.sdk.sink.business.ads.data.ADInfo;
import com.hpplay.sdk.sink.business.ads.data.AdKeys;
import com.hpplay.sdk.sink.business.player.BasePlayerView;
import com.hpplay.sdk.sink.business.view.VipAuthWebView;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.VideoCacheUtils;
import com.hpplay.sdk.sink.util.WebViewHelper;

import java.util.List;

/**
 * 视频前贴片广告处理类
 * 处理视频前贴片广告逻辑
 */
public class VideoPatchADProcessor extends ProcessDataReport {
    private final String TAG = "AD_ProcessVideoPatchAD";
    private final int adType = 1;
    /**
     * Package-private, like adDispatcher, vipAuthView and notifiedRefresh, because
     * VideoPatchResultListener and VipAuthViewListener read and write them directly.
     */
    RelativeLayout container = null; // 广告容器
    AdDispatcher adDispatcher;
    VipAuthWebView vipAuthView;

    private Context context3;
    private BaseADController currentController;
    /**
     * Reset by every startAD. It also gates keys: once it is set, handleKeyEvent passes everything
     * straight to super.
     */
    private boolean adEndCalled = false; // playVideo()只执行一次
    /**
     * Set only by notifyRefreshVipAuthUI and never cleared here; VipAuthViewListener reads it to
     * choose release over resume.
     */
    boolean notifiedRefresh;
    /**
     * Holds the latest started controller whose type is not 1000, replacing any earlier reference,
     * until notifyShowElectronicAD releases it.
     */
    private BaseADController electronicController;

    private AdPatchProcessor videoPatchDispatcher; // 贴片广告处理类

    public VipAuthWebView getVipAuthView() {
        return vipAuthView;
    }

    public VideoPatchADProcessor(Context context, RelativeLayout container) {
        super(context);
        context3 = context;
        this.container = container;

        // Dispatcher views live in this child layout, added first, so a VipAuthWebView added to
        // the container later is drawn above the ad.
        RelativeLayout layout = new RelativeLayout(context3);
        container.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Built only here; release() nulls it and nothing recreates it, so a released processor
        // cannot show ads again.
        adDispatcher = new AdDispatcher(context, layout, this); // 一个广告调度器
        adDispatcher.setListener(this);
    }

    /**
     * @description 开始播放广告
     */
    public void startAD(OutParameters outParameters) {
        // Order matters: base init, then the loading tip, then the flag reset, all before any
        // request can deliver an ad and call playVideo.
        super.init(outParameters, adType);
        initLoadingView(outParameters);
        adEndCalled = false; // 在播放广告前还原adEndCalled

        if (outParameters != null) {
            AdCloudManager mADCloudManager = AdCloudManager.getInstance();
            // With null outParameters no request is made and no end is reported, so the listener
            // is never told to start the video.
            if (outParameters.handleInside) {
                mADCloudManager.setListener(new PatchADCloudListener(this));
                mADCloudManager.requestAd(outParameters, "1");
            } else {
                processData(mADCloudManager.getAdList(), outParameters);
            }
        }
    }

    /**
     * @description 处理广告数据
     */
    private void processData(List<ADBean.DataBean> adList, OutParameters outParameters) {
        SinkLog.i(TAG, "processData");
        // A null or empty list creates no handler and reports nothing here; the previous handler
        // reference, if any, is kept.
        if (adList != null && adList.size() > 0) {
            if (!isCombineAD(adList)) {
                // 单条广告支持
                videoPatchDispatcher = new SingleVideoPatch(context3);
            } else {
                // 连播广告支持
                videoPatchDispatcher = new CombineVideoPatch(context3, outParameters, 1);
            }
            // The result listener holds this processor so each chosen item is shown through
            // adDispatcher.
            videoPatchDispatcher.processPatchData(adList, new VideoPatchResultListener(this));
        }
    }

    /**
     * True only for at least two items on API 21 or later whose t all equal the first item's t.
     * For example t values 1000,1000 give true; 1000,1001 give false; one item gives false.
     */
    private boolean isCombineAD(List<ADBean.DataBean> adList) {
        boolean isCombine = true;
        if (adList == null) {
            SinkLog.w(TAG, "isCombineAD invalid input");
            return false;
        }
        SinkLog.i(TAG, "isCombineAD bean size:" + adList.size());
        if (adList.size() <= 1) {
            isCombine = false;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int firstType = adList.get(0).t; // 第一个广告类型
                for (int i = 1; i < adList.size(); i++) {
                    if (adList.get(i).t != firstType) {
                        SinkLog.w(TAG, "isCombineAD ad type not equal");
                        return false;
                    }
                }
            } else {
                SinkLog.w(TAG, "isCombineAD device no support");
                isCombine = false;
            }
        }
        return isCombine;
    }

    /**
     * @description 解码模式不为2且该视频没有缓存时，显示投屏Loading提示
     */
    private void initLoadingView(OutParameters outParameters) {
        SinkLog.i(TAG, "initLoadingView");
        // The tip is shown only when defaultDecodeMode is not 2, parameters exist and
        // VideoCacheUtils has no entry for the play URL.
        if (BasePlayerView.defaultDecodeMode != 2) {
            if (outParameters == null) {
                SinkLog.i(TAG, "initLoadingView,not show loading");
                return;
            }
            if (VideoCacheUtils.getInstance().getVideo(outParameters.getPlayUrl()) != null) {
                // 已有缓存,无需显示提示
                return;
            }
            UISession.getInstance().show(context3, Resource.getString("player_loading_tip_casting"), null);
        }
    }

    /**
     * @description Loading显示中时更新提示文字
     */
    public void updateLoadingTip() {
        // Changes text only on a loading tip that is already showing; it never opens one.
        if (UISession.getInstance().isLoadingShowing()) {
            if (UISession.getInstance().getTitleView() != null) {
                UISession.getInstance().getTitleView().setText(Resource.getString("player_loading_tip_casting"));
            }
        }
    }

    /**
     * Codes 1000 and -1 are forwarded once per startAD and later ones are ignored; any other code,
     * such as 1001, is forwarded every time. With no listener nothing happens and the flag stays
     * unset.
     */
    final void playVideo(int code) {
        SinkLog.i(TAG, "playVideo type: " + code + "  mPlayInfo out: " + System.identityHashCode(outParameters));
        if (listener != null) {
            if (code == 1000 || code == -1) {
                if (adEndCalled) {
                    SinkLog.i(TAG, "playVideo ignore, ad end already call");
                    return;
                }
                adEndCalled = true;
            }
            listener.onADEnd(this, code);
        }
    }

    public void resume() {
        SinkLog.i(TAG, "resume " + currentController);
        // Only a video front ad is paused or resumed; currentController is set only by starts of
        // type 1000.
        if (currentController instanceof VideoADController) {
            ((VideoADController) currentController).resume();
        }
    }

    public void pause() {
        SinkLog.i(TAG, "pause " + currentController);
        if (currentController instanceof VideoADController) {
            ((VideoADController) currentController).pause();
        }
    }

    /**
     * @description 电子广告的位置与传入的position一致时，释放该电子广告
     */
    public void notifyShowElectronicAD(int position) {
        // Releases the held controller only when its effective bean's z equals position; a
        // mismatch keeps it for a later call.
        if (electronicController == null) {
            SinkLog.i(TAG, "notifyShowElectronicAD ignore 1");
            return;
        }
        SinkLog.i(TAG, "notifyShowElectronicAD pos: " + position);
        ADInfo info = electronicController.getEffectiveBean();
        if (info == null) {
            SinkLog.i(TAG, "notifyShowElectronicAD ignore 2");
        } else {
            if (info.z == position) {
                SinkLog.i(TAG, "notifyShowElectronicAD release sub ad");
                electronicController.release();
                electronicController = null;
            }
        }
    }

    /**
     * @description 广告加载成功
     */
    @Override
    public void reportLoad(BaseADController controller) {
        // Every load, of any type, is passed to the listener after the base report.
        super.reportLoad(controller);
        int adType = controller.getADType();
        if (listener != null) {
            listener.onADLoad(this, adType);
        }

    }

    /**
     * @description 广告开始播放
     */
    @Override
    public void reportSuccess(BaseADController controller) {
        super.reportSuccess(controller);
        int adType = controller.getADType();
        SinkLog.i(TAG, "onADStart " + adType);

        // A type 1000 start removes the loading tip and cover and becomes the target of pause,
        // resume and key handling; other types are kept as electronicController.
        if (adType == 1000) {
            UISession.getInstance().dismiss(); // 当有广告播放时，dismiss UISession提示，也即Loading，即使还没调用playVideo
            UISession.getInstance().dismissMiCover(context3);
            currentController = controller; // 这里对currentController赋值的是前置广告
        } else {
            electronicController = controller;
        }
        if (listener != null) {
            listener.onADStart(this, adType);
        }
    }

    /**
     * @description 贴片回调，交给贴片广告处理类处理
     */
    @Override
    public void onADPatch(BaseADController controller, int position) {
        SinkLog.i(TAG, "onADPatch:" + position);
        // The handler decides what follows a finished patch; before processData there is none and
        // the event is dropped.
        if (videoPatchDispatcher != null) {
            videoPatchDispatcher.onPatchFinished(controller, position);
        }
    }

    /**
     * @description 广告加载失败
     */
    @Override
    public void reportError(BaseADController controller, String text) {
        super.reportError(controller, text);
    }

    /**
     * @description 广告播放结束
     */
    @Override
    public void reportEnd(BaseADController controller, int code) {
        super.reportEnd(controller, code);
        int adType = controller.getADType();
        // Only types 1000 and 1001 can start the main video; for example an end of type 1001 calls
        // playVideo(1001), which is not once-guarded.
        if (adType == 1000 || adType == 1001) {
            playVideo(controller.getADType());
        } else {
            SinkLog.w(TAG, "onADEnd invalid ad type " + adType);
        }
    }

    /**
     * @description 创建出一个controller
     */
    @Override
    public BaseADController createController(ADInfo info) {
        BaseADController controller = null;
        // Null until processData has created a handler. Video controllers get keyListener so
        // player info events reach PatchADInfoListener.
        if (videoPatchDispatcher != null) {
            controller = videoPatchDispatcher.createController(info);
            if (controller instanceof VideoADController) {
                ((VideoADController) controller).setInfoListener(keyListener);
            }
        }
        return controller;
    }

    private IPlayer.OnInfoListener keyListener = new PatchADInfoListener(this);

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        // While the ad has not ended, Menu is always swallowed, and other keys are swallowed only
        // if handleKeyEvent2 acts on them.
        if (!adEndCalled) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_MENU || handleKeyEvent2(event)) {
                return true;
            }
        }
        return super.handleKeyEvent(event);
    }

    private boolean handleKeyEvent2(KeyEvent event) {
        // Needs a live dispatcher and a started front ad with an effective bean; after release the
        // dispatcher is null and every key falls through.
        if (adDispatcher == null || currentController == null) {
            return false;
        }
        int keyCode = event.getKeyCode();
        ADInfo info = currentController.getEffectiveBean();
        if (info == null) {
            return false;
        }
        // An open web view gets the key exclusively; even when it declines, the skip and VIP
        // mappings are not consulted.
        if (vipAuthView != null) {
            if (vipAuthView.onKeyEvent(event)) {
                return true;
            }
        } else {
            // The centre key is detected through Utils.isCenterKey before the switch; D-pad and
            // Back map to the KEY_* codes matched against the ad's key fields.
            if (Utils.isCenterKey(event)) {
                if (handleVipAndSkipAdKeyEvent(event, info, KEY_CENTER)) {
                    return true;
                }
            } else {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (handleVipAndSkipAdKeyEvent(event, info, KEY_UP)) {
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (handleVipAndSkipAdKeyEvent(event, info, KEY_DOWN)) {
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (handleVipAndSkipAdKeyEvent(event, info, KEY_LEFT)) {
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (handleVipAndSkipAdKeyEvent(event, info, KEY_RIGHT)) {
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_BACK:
                        if (handleVipAndSkipAdKeyEvent(event, info, KEY_BACK)) {
                            return true;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return false;
    }

    /**
     * Codes compared with getADItem, ah and Z in handleVipAndSkipAdKeyEvent; keyName turns them
     * back into text for logs.
     */
    private final static int KEY_UP = 1;
    private final static int KEY_DOWN = 2;
    private final static int KEY_LEFT = 3;
    private final static int KEY_RIGHT = 4;
    private final static int KEY_CENTER = 5;
    private final static int KEY_BACK = 6;

    /**
     * @description 处理跳过VIP 或者 跳过广告事件
     */
    public boolean handleVipAndSkipAdKeyEvent(KeyEvent event, ADInfo adInfo, int key) {
        // Rules are tried in order: a non-empty K uses the per-key items (keyType 0, 2 or 3),
        // otherwise ah opens the ai page, otherwise Z skips only in full screen. Actions run on
        // ACTION_UP, yet down also returns true so both halves are consumed. Example: Back with
        // empty K, ah 5, Z 6, full screen: down is consumed, up releases.
        boolean isFullScreen = currentController.isFullScreen();
        SinkLog.i(TAG, "handleVipAndSkipAdKeyEvent canSkip:" + isFullScreen + ", adKey:" + key);
        int action = event.getAction();
        if (!TextUtils.isEmpty(adInfo.K)) {
            AdKeys keyItem = currentController.getADItem(key);
            // With non-empty K, a missing item or another keyType returns false without checking
            // ah or Z.
            if (keyItem != null) {
                if (keyItem.keyType == 0) { // 跳过
                    if (action == KeyEvent.ACTION_UP) {
                        release(); // 这里的release会取消后台的广告请求，导致后续ADEnd不调用
                    }
                    SinkLog.i(TAG, "handleVipAndSkipAdKeyEvent skip " + keyName(key));
                    return true;

                } else if (keyItem.keyType == 2) { // 用户VIP开通
                    if (action == KeyEvent.ACTION_UP) {
                        openVipAuthWebView(keyItem.url, adInfo, keyItem.keyType);
                    }
                    SinkLog.i(TAG, "handleVipAndSkipAdKeyEvent vip " + keyName(key));
                    return true;
                } else if (keyItem.keyType == 3) { // 创意
                    if (action == KeyEvent.ACTION_UP) {
                        openVipAuthWebView(keyItem.url, adInfo, keyItem.keyType);
                    }
                    SinkLog.i(TAG, "handleVipAndSkipAdKeyEvent creative " + keyName(key));
                    return true;
                }
            }
        } else if (adInfo.ah == key) { // 上下左右中的一个
            if (action == KeyEvent.ACTION_UP) {
                openVipAuthWebView(adInfo.ai, adInfo, 2);
            }
            SinkLog.i(TAG, "handleVipAndSkipAdKeyEvent interrupt " + keyName(key) + " by vip skip");
            return true;

        } else if (adInfo.Z == key && isFullScreen) { // 跳过广告
            if (action == KeyEvent.ACTION_UP) {
                release();
            }
            SinkLog.i(TAG, "handleVipAndSkipAdKeyEvent interrupt " + keyName(key));
            return true;
        }
        return false;
    }

    public String keyName(int keyType) {
        // Log-only mapping; values outside 1 to 6 give "unknow".
        return keyType == 1 ? "KEY_UP" : keyType == 2 ? "KEY_DOWN" : keyType == 3 ? "KEY_LEFT" : keyType == 4 ? "KEY_RIGHT" : keyType == 5 ? "KEY_CENTER" : keyType == 6 ? "KEY_BACK" : "unknow";
    }

    /**
     * @description VIP授权成功后的通知
     */
    public void notifyRefreshVipAuthUI() {
        // Sets the flag and marks the dismissal first. If the web view is still open, release is
        // left to its destroy listener; otherwise it happens now.
        notifiedRefresh = true;
        markDismissedByUser();
        if (vipAuthView != null) {
            SinkLog.i(TAG, "notifyRefreshVipAuthUI VipAuthWebView not null");
        } else {
            SinkLog.i(TAG, "notifyRefreshVipAuthUI VipAuthWebView is null,release");
            release();
        }
    }

    /**
     * @description 打开VIP授权或创意页面，并暂停广告
     */
    private void openVipAuthWebView(final String url, final ADInfo adInfo, int keyType) {
        // An empty URL opens nothing and the ad keeps playing.
        if (TextUtils.isEmpty(url)) {
            SinkLog.i(TAG, "openVipAuthWebView url is empty");
            return;
        }
        SinkLog.i(TAG, "openVipWebView");
        // If creating or adding the view throws, the method returns before pause, so the ad keeps
        // running.
        try {
            WebViewHelper.init();
            vipAuthView = new VipAuthWebView(context3, url, String.valueOf(adInfo.A));
            vipAuthView.setDestroyListener(new VipAuthViewListener(this));
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(vipAuthView, params);
            reportTouch(outParameters, currentController, keyType); // 埋点相关
        } catch (Exception e) {
            SinkLog.w(TAG, "openVipWebView,Exception: " + e);
            return;
        }
        // Pausing comes only after the view is added and the touch reported; resume or release
        // follows in VipAuthViewListener.
        pause();
    }

    /**
     * @description 广告释放
     */
    public void release() {
        // Clears listener, so any later playVideo reaches no one. The cloud request is cancelled
        // unless parameters exist with handleInside false; with null parameters it is cancelled.
        SinkLog.i(TAG, "release");
        if (adDispatcher != null) {
            adDispatcher.release();
            adDispatcher = null;
        }
        UISession.getInstance().dismiss();
        listener = null;
        if (outParameters != null && !outParameters.handleInside) {
            SinkLog.i(TAG, "release with unCall cancelRequest,because play ad in third player");
            return;
        }
        AdCloudManager.getInstance().cancelRequest();
    }
}
