/*
 * Shows a full-screen overlay on top of playback, and the overlay's content depends on the "type"
 * extra of the launching intent. Each onResume calls init, which clears the root FrameLayout and
 * builds the matching controller, dialog or web view. dispatchKeyEvent sends keys to whichever of
 * those views is active, and some types add their own back-key handling. onNewIntent either swaps
 * in the new intent for the next onResume or passes a verification number to the current harass
 * controller without rebuilding. Types 14 and 15 run a hotel payment flow that may poll rights and
 * ends in backToPlayer. onStop and onDestroy drop references, and late callbacks treat a null
 * mActivity as a sign to stop.
 */
package com.hpplay.sdk.sink.business;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.api.IHotelPayListener;
import com.hpplay.sdk.sink.business.controller.ConnectUserController;
import com.hpplay.sdk.sink.business.controller.FavoriteDeviceController;
import com.hpplay.sdk.sink.business.controller.HarassController;
import com.hpplay.sdk.sink.business.dialog.CommonDialog;
import com.hpplay.sdk.sink.business.dialog.UsbAuthDialog;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.business.preempt.HarassControllerManager;
import com.hpplay.sdk.sink.business.rights.HotelDirectionRightsManager;
import com.hpplay.sdk.sink.business.view.OutsideSoDownloadProgressView;
import com.hpplay.sdk.sink.business.view.RecognitionLayout;
import com.hpplay.sdk.sink.business.view.VipAuthWebView;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.business.widget.LoadingView;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.middleware.OutsideReverseControl;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.AppIdHelper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.WebViewUtils;

import java.net.URLDecoder;

/**
 * 提示框弹窗的容器，显示在播放界面之上，显示内容由intent中的"type"决定
 */

public class TipActivityEntity extends BaseActivity {
    /**
     * Type codes read from the "type" extra in init. init also handles 14 and 15 as literals for
     * the hotel member flows. Any other value finishes the activity.
     */
    public static final int TYPE_HARASS = 1;//防骚扰确认弹窗
    public static final int TYPE_USER_MANAGER = 3;//设置管理
    public static final int TYPE_CAST_REJECT = 4;//投屏被拒弹窗
    public static final int TYPE_USB_DIALOG = 5;//usb授权弹窗
    public static final int TYPE_EHID_ENCRYPT_FAIL = 6;//加密加载失败
    public static final int TYPE_FAVORITE_DEVICE = 7;//是否将当前投屏TV设置为常用tv弹窗
    public static final int TYPE_FACE_RECOGNITION = 8;
    public static final int TYPE_OUTSIDE_SO_DOWNLOAD_PROGRESS = 9;
    public static final int TYPE_VIDEO_CAST_CHARGE = 10;//视频投屏计费
    public static final int TYPE_HOTEL_CHARGE = 11;//酒店定向权益计费
    private static final String TAG = "TipActivityEntity";
    /**
     * Value of the "option" extra that makes onNewIntent check a verification number instead of
     * replacing the intent. It also makes onResume skip the rebuild.
     */
    public static final int OPTION_CHECK_HARASS_VERIFY_NUM = 1;//防骚扰二次重连验证
    /**
     * Host activity, taken in onCreate and set to null in onDestroy. The delayed and network
     * callbacks check it for null to detect a destroyed screen.
     */
    Activity mActivity;
    /**
     * Container that init empties and refills on each onResume, so only the content for the
     * current type remains.
     */
    FrameLayout rootView;

    /**
     * Current type; it stays -1 until init reads the intent. backToPlayer resets 14 and 15 to -1,
     * so the player resume runs only once.
     */
    int mType = -1;
    /**
     * While non-null, this web view gets first claim on every key event in dispatchKeyEvent. Its
     * listeners set it back to null when the page is torn down.
     */
    VipAuthWebView mVipAuthWebView;
    private ConnectUserController mUserController;
    private HarassController mHarassController;
    private FavoriteDeviceController mFavoriteDeviceController;
    CommonDialog mCommonDialog;
    private UsbAuthDialog mUsbAuthDialog;
    private OutsideSoDownloadProgressView mOutsideSoDownloadProgressView;

    /**
     * Container handed to the external hotel pay listener. While it is set, a back key released in
     * dispatchKeyEvent returns to the player.
     */
    private FrameLayout mHotelCustomPayView;


    /**
     * Drives double-press back on the cast-reject screen: a second release within 2000 ms of this
     * time closes the screen.
     */
    private long mLastBackTime = 0;//上次按返回键的时间

    /**
     * Only sets up an empty full-size FrameLayout as the content. The real content is added later
     * by init, called from onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        SinkLog.i(TAG, "onCreate,mActivity " + mActivity);
        rootView = new FrameLayout(mActivity);
        rootView.setBackgroundColor(Color.parseColor("#10000000"));
        ViewGroup.LayoutParams fl = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(fl);
        mActivity.setContentView(rootView);
        updateScreenSize(rootView);

        // Starting at 0 lets the first onResume run init. Only onNewIntent can later set the
        // verify option that makes onResume skip the rebuild.
        mOption = 0;
    }

    /**
     * Reads the type from the current intent, which onNewIntent may have replaced, and builds that
     * type's content. It runs on every onResume that is not skipped by the verify option, so the
     * content is rebuilt each time the screen resumes.
     */
    private void init() {
        SinkLog.i(TAG, "init");
        // Clearing first stops repeated onResume calls from stacking views left by earlier
        // intents.
        rootView.removeAllViews();
        mType = mActivity.getIntent().getIntExtra("type", -1);
        SinkLog.i(TAG, "init mType: " + mType);

        switch (mType) {
            /** 状态为防骚扰 */
            case TYPE_HARASS:
                String id = mActivity.getIntent().getStringExtra("id");
                if (Feature.FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE) {
                    // 此渠道传递的id需先做URL解码
                    SinkLog.i(TAG, "init TYPE_HARASS brandx");
                    // If decoding throws, the undecoded id is kept and only a warning is logged.
                    try {
                        id = URLDecoder.decode(id, "utf-8");
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                }
                int idType = mActivity.getIntent().getIntExtra("idType", -1);
                // Defaults to 100 when the extra is absent. This case reads the key "nettype",
                // while the user-manager case below reads "netType".
                int netType = mActivity.getIntent().getIntExtra("nettype", 100);
                Bundle playInfoBundle = mActivity.getIntent().getBundleExtra("playInfo");
                OutParameters playInfo = null;
                // When the bundle is absent, the controller is built with a null playInfo.
                if (playInfoBundle != null) {
                    playInfo = OutParameters.toOutParameters(playInfoBundle);
                }
                String showHarassPic = mActivity.getIntent().getStringExtra("showHarassPic");
                String verifyNum = mActivity.getIntent().getStringExtra("verifyNum");
                mHarassController = new HarassController(
                        mActivity, netType,
                        playInfo, showHarassPic, verifyNum);
                mHarassController.setIdentity(id, idType);
                rootView.addView(mHarassController, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                // The manager gets the same instance that mHarassController holds, which
                // checkHarassVerifyNum later calls.
                HarassControllerManager.getInstance().setHarassController(mHarassController);
                break;

            /** 状态为连接用户管理页面，即输入PIN码，或选择连接设备 */
            case TYPE_USER_MANAGER:
                // Reads "netType" with a default of 100 and passes it to the controller's init.
                int type = mActivity.getIntent().getIntExtra("netType", 100);
                mUserController = new ConnectUserController(mActivity);
                mUserController.init(type);
                rootView.addView(mUserController, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                break;

            /** 状态为被拒绝 */
            case TYPE_CAST_REJECT: {
                String reason = mActivity.getIntent().getStringExtra("reason");
                ViewGroup.LayoutParams rejectlayout = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                View view = CreateUtils.createCastControlView(mActivity, reason);
                rootView.addView(view, rejectlayout);
            }
            break;

            case TYPE_USB_DIALOG:
                // A dialog left by an earlier init is dismissed before a new one is built, so at
                // most one USB dialog is shown.
                if (mUsbAuthDialog != null && mUsbAuthDialog.isShowing()) {
                    mUsbAuthDialog.dismiss();
                }
                mUsbAuthDialog = null;
                boolean isLogined = mActivity.getIntent().getBooleanExtra("isLogin", false);
                Bundle infoBundle = mActivity.getIntent().getBundleExtra("playInfo");
                OutParameters outParameters = null;
                if (infoBundle != null) {
                    outParameters = OutParameters.toOutParameters(infoBundle);
                }
                mUsbAuthDialog = new UsbAuthDialog(mActivity, isLogined, outParameters);
                mUsbAuthDialog.show();
                SinkLog.I(TAG, "show usb auth dialog");
                break;
            case TYPE_EHID_ENCRYPT_FAIL:
                // Built on the application context and shown inside rootView. Both its button and
                // the back key, handled in dispatchKeyEvent, dismiss it and finish the activity.
                mCommonDialog = new CommonDialog.Builder(Resource.getString("KEY_ehid_encrypt_fail_tip"), Resource.getString("KEY_ehid_encrypt_fail_button"))
                        .setClickPostiveListener(new CommonDialog.ClickPostiveListener() {
                            @Override
                            public void click(View view) {
                                if (mCommonDialog != null) {
                                    mCommonDialog.dismiss();
                                    mCommonDialog = null;
                                }
                                mActivity.finish();
                            }
                        }).build(Utils.getApplication()).show(rootView);
                break;
            case TYPE_FAVORITE_DEVICE:
                String tvName = mActivity.getIntent().getStringExtra("name");
                // The "sessionID" extra is passed as the second setData argument, held in the
                // local named playedResult.
                String playedResult = mActivity.getIntent().getStringExtra("sessionID");
                String cuid = mActivity.getIntent().getStringExtra("cuid");
                mFavoriteDeviceController = new FavoriteDeviceController(mActivity);
                mFavoriteDeviceController.setData(tvName, playedResult, cuid);
                rootView.addView(mFavoriteDeviceController, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                break;
            case TYPE_FACE_RECOGNITION:
                String url = mActivity.getIntent().getStringExtra("url");
                ViewGroup.LayoutParams recognitionLayout = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                RecognitionLayout rl = new RecognitionLayout(mActivity, url);
                rootView.addView(rl, recognitionLayout);
                break;
            case TYPE_OUTSIDE_SO_DOWNLOAD_PROGRESS:
                mOutsideSoDownloadProgressView = new OutsideSoDownloadProgressView(mActivity);
                String tip = mActivity.getIntent().getStringExtra("pluginTip");
                mOutsideSoDownloadProgressView.setTipText(tip);
                rootView.addView(mOutsideSoDownloadProgressView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                break;
            case TYPE_VIDEO_CAST_CHARGE:// 视频投屏计费
                // Closes the media playback screen before the charge page opens over it.
                UILife.getInstance().finish();// 关闭多媒体播放界面
                // Uses the cloud-supplied member center URL when it is non-empty. Otherwise it
                // appends "memberCenterMore" to the H5 buy root.
                String webUrl = TextUtils.isEmpty(CloudAPI.sMemberCenterUrl) ?
                        CloudAPI.getH5BuyRoot() + "memberCenterMore"
                        : CloudAPI.sMemberCenterUrl;
                try {
                    WebViewUtils.hookWebView();
                    mVipAuthWebView = new VipAuthWebView(mActivity, webUrl, true, 12);
                    mVipAuthWebView.setBackgroundColor(Color.parseColor("#222334"));
                    ViewGroup.LayoutParams vcLayout = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    rootView.addView(mVipAuthWebView, vcLayout);
                    mVipAuthWebView.setWebViewListener(new VipAuthWebView.VipAuthWebViewListener() {
                        @Override
                        public void onDestroy(int authState) {
                            mVipAuthWebView = null;
                            if (mActivity != null) {
                                mActivity.finish();
                            }
                        }
                    });
                    // Exposes this activity on the dispatcher while the charge page is open.
                    // onDestroy sets the field back to null.
                    Dispatcher dispatcher = BridgeContext.getInstance().bridge
                            .getDispatcher();
                    if (dispatcher != null) {
                        dispatcher.mVideoCostActivity = mActivity;
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                break;
            // Both hotel types choose between two paths: app id type 11 uses the external pay
            // listener, and any other app id type uses a web page.
            case 14:
            case 15:
                if (AppIdHelper.getAppIdType() == 11) {
                    startHotelMemberCustomView();
                } else {
                    startHotelMemberView();
                }
                break;
            // A missing type (-1) or an unknown one closes the overlay at once.
            default:
                if (mActivity != null) {
                    mActivity.finish();
                }
                break;
        }
    }

    /**
     * Opens a purchase page for the given user, built from the cloudHost result plus userId and
     * purchase_type parameters. purchase_type is 2 when mType is 14 and 1 otherwise. For example,
     * type 15 with user "u1" appends "&userId=u1&purchase_type=1". When the page is torn down, the
     * overlay returns to the player.
     */
    private void startZjdxMemberView(final String user) {
        String url = CloudAPI.cloudHost("http://203.0.113.10:85/vasroot/viscore/app/APP_ABCD_APK_INTERFACE?cpFlag=ACME&action=vis_purchase") +
                "&userId=" + user +
                "&purchase_type=" + (mType == 14 ? 2 : 1);
        try {
            WebViewUtils.hookWebView();
            mVipAuthWebView = new VipAuthWebView(mActivity, url, false, mType);
            mVipAuthWebView.setBackgroundColor(Color.parseColor("#222334"));
            ViewGroup.LayoutParams vcLayout = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.addView(mVipAuthWebView, vcLayout);
            mVipAuthWebView.setWebViewListener(new VipAuthWebView.VipAuthWebViewListener() {
                @Override
                public void onDestroy(int authState) {
                    mVipAuthWebView = null;
                    backToPlayer();
                }
            });
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Gives an empty FrameLayout to the registered hotel pay listener, which fills it and reports
     * back through the callback. With no listener registered, it returns straight to the player. A
     * pay success adds a loading overlay and starts rights polling at count 1. A pay exit returns
     * to the player.
     */
    private void startHotelMemberCustomView() {
        IHotelPayListener payListener = HotelDirectionRightsManager.getInstance().getHotelPayListener();
        SinkLog.i(TAG, "startHotelMemberCustomView payListener: " + payListener);
        if (payListener == null) {
            backToPlayer();
        } else {
            mHotelCustomPayView = new FrameLayout(mActivity);
            rootView.addView(mHotelCustomPayView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            payListener.onStart(mHotelCustomPayView, new IHotelPayListener.PayResultCallback() {
                @Override
                public void onPaySuccess() {
                    // The listener can call back after onDestroy has set mActivity to null, so the
                    // result is ignored then.
                    if (mActivity == null) {
                        SinkLog.w(TAG, "startHotelMemberCustomView onPaySuccess ignore, activity destroy");
                        return;
                    }
                    SinkLog.i(TAG, "startHotelMemberCustomView onPaySuccess");
                    // The tag lookup turns repeated success callbacks into no-ops while a loading
                    // view exists, so only one polling chain runs.
                    if (rootView.findViewWithTag("loadingView") != null) {
                        return;
                    }
                    final LoadingView loadingView = new LoadingView(mActivity, 0);
                    ViewGroup.LayoutParams vcLayout = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    loadingView.setTag("loadingView");
                    rootView.addView(loadingView, vcLayout);
                    loadingView.setBackgroundColor(Color.parseColor("#aa000000"));
                    // Kept non-focusable so the loading overlay does not take focus from the
                    // content beneath it.
                    loadingView.setFocusable(false);
                    loadingView.setFocusableInTouchMode(false);
                    loadingView.setParent(rootView);
                    loadingView.show();
                    checkHotelMemberCustomResult(loadingView, 1);
                }

                @Override
                public void onPayExit() {
                    SinkLog.i(TAG, "startHotelMemberCustomView onPayExit");
                    backToPlayer();
                }
            });
        }
    }

    /**
     * After a payment, re-requests hotel rights with increasing delays, using the loading view's
     * handler for the timer. The delay is count seconds, capped at 3: count 1 waits 1000 ms, 2
     * waits 2000 ms and 3 waits 3000 ms. If the rights still report the experience state, it
     * retries with count+1 until count 3. It stops as soon as that state clears. Either way it
     * dismisses the loading view and returns to the player. The worst case waits 1+2+3 = 6 s plus
     * the request times.
     */
    final void checkHotelMemberCustomResult(final LoadingView loadingView, final int count) { //NOSONAR
        SinkLog.i(TAG, "checkHotelMemberCustomResult count: " + count);
        loadingView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both the delayed run and the request callback can outlive the activity, so each
                // checks for a null mActivity before acting.
                if (mActivity == null) {
                    SinkLog.w(TAG, "checkHotelMemberCustomResult run ignore, activity destroy");
                    return;
                }
                HotelDirectionRightsManager.getInstance().requestHotelUserRights(new HotelDirectionRightsManager.IRightsRequestListener() {
                    @Override
                    public void onRequestCallback(int errCode) {
                        if (mActivity == null) {
                            SinkLog.w(TAG, "checkHotelMemberCustomResult onRequestCallback ignore, activity destroy");
                            return;
                        }
                        SinkLog.i(TAG, "checkHotelMemberCustomResult onRequestCallback isExperience: " + HotelDirectionRightsManager.getInstance().isExperience());
                        // errCode is not examined; only the experience flag decides whether to
                        // retry.
                        if (HotelDirectionRightsManager.getInstance().isExperience()) {
                            if (count < 3) {
                                checkHotelMemberCustomResult(loadingView, count + 1);
                            } else {
                                loadingView.dismiss();
                                // Only for type 14, a payment that is still unconfirmed after
                                // three attempts is flagged to the rights manager for a later
                                // check.
                                if (mType == 14) {
                                    HotelDirectionRightsManager.getInstance().setHotelPayWaitCheck(true);
                                }
                                backToPlayer();
                            }
                        } else {
                            // The state cleared, so polling ends early. For example, if the second
                            // request sees it, the total wait was 1 s + 2 s.
                            loadingView.dismiss();
                            backToPlayer();
                        }
                    }
                });
            }
        }, count < 3 ? 1000l * count : 3 * 1000l);
    }

    /**
     * A non-empty stored "key_custom_user_id" takes priority and opens the user-specific purchase
     * page instead. Otherwise it uses the cloud hotel member URL when set, or the H5 buy root plus
     * "hotelMember".
     */
    private void startHotelMemberView() {
        String userId = Preference.getInstance().getString("key_custom_user_id", "");
        if (!TextUtils.isEmpty(userId)) {
            startZjdxMemberView(userId);
            return;
        }
        String url = !TextUtils.isEmpty(CloudAPI.sHotelMemberUrl) ?
                CloudAPI.sHotelMemberUrl
                : CloudAPI.getH5BuyRoot() + "hotelMember";
        try {
            WebViewUtils.hookWebView();
            mVipAuthWebView = new VipAuthWebView(mActivity, url, false, mType);
            mVipAuthWebView.setBackgroundColor(Color.parseColor("#222334"));
            ViewGroup.LayoutParams vcLayout = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.addView(mVipAuthWebView, vcLayout);
            mVipAuthWebView.setWebViewListener(new VipAuthWebView.VipAuthWebViewListener() {
                @Override
                public void onDestroy(int authState) {
                    // Clearing the field stops key routing to the removed page before returning to
                    // the player.
                    mVipAuthWebView = null;
                    backToPlayer();
                }
            });
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Last "option" received by onNewIntent. onCreate resets it to 0 before the first onResume.
     */
    private int mOption = -1;

    @Override
    public void onNewIntent(Intent intent) {//NOSONAR
        super.onNewIntent(intent);
        try {
            mOption = intent.getIntExtra("option", 0);
            if (mOption == OPTION_CHECK_HARASS_VERIFY_NUM) {
                checkHarassVerifyNum(intent);
            } else {
                mActivity.setIntent(intent);
            }
        } catch (Exception e) {//NOSONAR
            SinkLog.w(TAG, "onNewIntent " + e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipping init keeps the harass screen and its state in place while the verification
        // number is checked.
        if (mOption == OPTION_CHECK_HARASS_VERIFY_NUM) {
            return;
        }
        try {
            init();
        } catch (Exception e) {
            SinkLog.w(TAG, "maybe security failed? " + e);
        }
        // A rejected cast also stops reverse control, the audio player and the player screens.
        if (mType == TYPE_CAST_REJECT) {//被拒时要关闭上一个单次的投屏
            closeAllPlayer();
        }
        //管理UI暂停状态
        UILife.getInstance().setTipEntry(this);
    }

    /**
     * Stops reverse control only when both the session and control singletons exist. It then stops
     * the audio player if one exists and finishes the player UI in default mode.
     */
    private void closeAllPlayer() {
        if (Session.getInstance() != null && OutsideReverseControl.getInstance() != null) {
            OutsideReverseControl.getInstance().stop();
        }
        UILife uiLife = UILife.getInstance();
        AudioPlayerWrapper audioPlayerWrapper = AudioPlayerWrapper.getInstance();
        if (audioPlayerWrapper != null) {
            audioPlayerWrapper.stopPlayer(false, true);
        }
        uiLife.finish(UILife.FINISH_DEFAULT);
    }

    @Override
    public void onPause() {
        super.onPause();
        SinkLog.i(TAG, "onPause");
    }

    /**
     * Calls onPause on each controller and sets it to null. dispatchKeyEvent then stops routing to
     * them, and the next init creates fresh ones. After this, a verify intent finds no harass
     * controller and is ignored. Cast-reject and USB screens never survive being stopped; they
     * finish.
     */
    @Override
    public void onStop() {
        super.onStop();
        SinkLog.i(TAG, "onStop");
        if (mHarassController != null) {
            mHarassController.onPause();
            mHarassController = null;
        }
        if (mUserController != null) {
            mUserController.onPause();
            mUserController = null;
        }
        if (mFavoriteDeviceController != null) {
            mFavoriteDeviceController.onPause();
            mFavoriteDeviceController = null;
        }
        try {
            // Dismissal failures are only logged, so the cleanup that follows still runs.
            if (mUsbAuthDialog != null && mUsbAuthDialog.isShowing()) {
                mUsbAuthDialog.dismiss();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        if (mType == TYPE_CAST_REJECT || mType == TYPE_USB_DIALOG) {
            if (mActivity != null) {
                mActivity.finish();
            }
        }
    }

    /**
     * Sets mActivity to null, which pending hotel-polling and payment callbacks check before
     * acting. It also removes the dispatcher link and the UILife registration made in onResume.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SinkLog.i(TAG, "onDestroy");
        if (mOutsideSoDownloadProgressView != null) {
            mOutsideSoDownloadProgressView.release();
        }
        try {
            // Wrapped so that a failure reaching the dispatcher through the bridge is only logged.
            Dispatcher dispatcher = BridgeContext.getInstance().bridge.getDispatcher();
            if (dispatcher != null) {
                dispatcher.mVideoCostActivity = null;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        mVipAuthWebView = null;
        mHotelCustomPayView = null;
        rootView = null;
        mActivity = null;
        setActivity(null);
        UILife.getInstance().setTipEntry(null);
    }


    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (mType == TYPE_USB_DIALOG && mUsbAuthDialog != null) {
            SinkLog.i(TAG, "dismiss usb");
            mActivity.finish();
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mVipAuthWebView != null) {
            if (mVipAuthWebView.handleKeyEvent(event)) {
                return true;
            }
            return super.dispatchKeyEvent(event);
        }
        if (mHarassController != null && mHarassController.isShown()) {
            return mHarassController.handleKeyEvent(event);
        }
        if (mUserController != null && mUserController.isShown()) {
            return mUserController.handleKeyEvent(event);
        }
        if (mFavoriteDeviceController != null && mFavoriteDeviceController.isShown()) {
            return mFavoriteDeviceController.handleKeyEvent(event);
        }
        if (mHotelCustomPayView != null) {
            // Only the release of back is consumed here; the press falls through to the later
            // checks and default dispatch.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    backToPlayer();
                    return true;
                }
            }
        }
        if (mType == TYPE_CAST_REJECT) {
            if (event.getAction() == KeyEvent.ACTION_UP &&
                    event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                //两秒内再次按下返回键，关闭界面
                if (System.currentTimeMillis() - mLastBackTime < 2000) {
                    mActivity.finish();
                } else {
                    LeboToast.show(mActivity, Resource.getString("back_exit"), 1);
                    mLastBackTime = System.currentTimeMillis();
                }
                return true;
            }
        } else if (mType == TYPE_EHID_ENCRYPT_FAIL) {
            // Back closes the encryption-failure dialog together with the activity, the same as
            // its button.
            if (event.getAction() == KeyEvent.ACTION_UP &&
                    event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (mCommonDialog != null) {
                    mCommonDialog.dismiss();
                    mCommonDialog = null;
                }
                mActivity.finish();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 防骚扰二次校验验证码重连
     *
     * @param intent
     */
    private void checkHarassVerifyNum(Intent intent) {
        if (mHarassController == null) {
            SinkLog.i(TAG, "checkHarassVerifyNum ignore, mHarassController is null");
            return;
        }
        String vNum = intent.getStringExtra("verifyNum");
        mHarassController.checkVerifyNum(vNum);
    }

    /**
     * Returns -1 before init has run, or after backToPlayer has handled a hotel type.
     */
    public int getEntryType() {
        SinkLog.i(TAG, "getEntryType mType:" + mType);
        return mType;
    }

    /**
     * Null-safe, so calls arriving after onDestroy do nothing.
     */
    public void finish() {
        SinkLog.i(TAG, "finish mActivity:" + mActivity);
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * Always closes the overlay. For types 14 and 15 it also resets mType to -1 and asks the
     * current play controller to resume. Because of that reset, a second call from another
     * callback only finishes and does not resume playback twice.
     */
    public void backToPlayer() {
        finish();
        if (mType == 14 || mType == 15) {
            mType = -1;
            PlayController controller = UILife.getInstance().getPlayController();
            SinkLog.i(TAG, "backToPlayer playController:" + controller);
            if (controller != null) {
                controller.resumeFromeHotelMember();
            }
        }
    }
}
