/*
 * Shows one of several full-screen tip screens, chosen by the integer "type" extra of the
 * launching intent. onCreate only builds an empty root FrameLayout; the real content is built in
 * init, which onResume calls. Each resume therefore rebuilds the screen from the current intent,
 * and onNewIntent swaps that intent in beforehand. Controllers and dialogs created by init are
 * released in onStop, and references are dropped in onDestroy. Key events go to whichever
 * controller is shown, or to per-type back-key handling for the cast-reject and encryption-failure
 * screens.
 */
package com.hpplay.sdk.sink.business;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.controller.ConnectUserController;
import com.hpplay.sdk.sink.business.controller.FavoriteDeviceController;
import com.hpplay.sdk.sink.business.controller.HarassController;
import com.hpplay.sdk.sink.business.dialog.CommonDialog;
import com.hpplay.sdk.sink.business.dialog.CommonDialogBuilder;
import com.hpplay.sdk.sink.business.dialog.UsbAuthDialog;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.business.preempt.PreemptController;
import com.hpplay.sdk.sink.business.view.OutsideSoDownloadProgressView;
import com.hpplay.sdk.sink.business.view.RecognitionLayout;
import com.hpplay.sdk.sink.business.widget.ToastHelper;
import com.hpplay.sdk.sink.middleware.OutsideReverseControl;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

import java.net.URLDecoder;

public class TipActivityEntity extends BaseActivity {

    private static final String TAG = "TipActivityEntity";
    public static final int TYPE_HARASS = 1;
    public static final int TYPE_USER_MANAGER = 3;
    public static final int TYPE_CAST_REJECT = 4;
    public static final int TYPE_USB_DIALOG = 5;
    public static final int TYPE_EHID_ENCRYPT_FAIL = 6;//ehid加密id失败
    public static final int TYPE_FAVORITE_DEVICE = 7;//收藏设备
    public static final int TYPE_FACE_RECOGNITION = 8;
    public static final int TYPE_OUTSIDE_SO_DOWNLOAD_PROGRESS = 9;//外置so下载进度
    /**
     * Stays -1 until init reads the intent. A value of -1, or any unlisted type, makes init finish
     * the activity.
     */
    private int mType = -1;
    private ConnectUserController mUserController;
    private HarassController mHarassController;
    private FavoriteDeviceController mFavoriteDeviceController;

    private FrameLayout rootView;
    Activity mActivity;
    /**
     * Time in ms of the last back key-up on the cast-reject screen, used to detect a second press
     * within 2000 ms.
     */
    private long mLastBackTime = 0;

    private UsbAuthDialog mUsbAuthDialog;

    CommonDialog mCommonDialog;
    private OutsideSoDownloadProgressView mOutsideSoDownloadProgressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        SinkLog.i(TAG, "onCreate,mActivity " + mActivity);
        // The root is created once here and reused. init clears its children on each run, so views
        // from an earlier init are removed before new ones are added.
        rootView = new FrameLayout(mActivity);
        rootView.setBackgroundColor(Color.parseColor("#10000000"));
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);
        mActivity.setContentView(rootView);
        updateScreenSize(rootView);
    }

    private void init() {
        SinkLog.i(TAG, "init");
        rootView.removeAllViews();
        mType = mActivity.getIntent().getIntExtra("type", -1);
        SinkLog.i(TAG, "init mType: " + mType);
        switch (mType) {
            case TYPE_HARASS:
                String id = mActivity.getIntent().getStringExtra("id");
                // When this feature flag is set, the id is URL-decoded as UTF-8. If decoding
                // throws, the undecoded id is kept and only a warning is logged.
                if (Feature.FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE) {
                    SinkLog.i(TAG, "init TYPE_HARASS hisense");
                    try {
                        id = URLDecoder.decode(id, "utf-8");
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                }

                int idType = mActivity.getIntent().getIntExtra("idType", -1);
                // Defaults apply when the extras are absent: idType -1 and network type 100. The
                // playInfo bundle is optional, and without it the parameters stay null.
                int netType = mActivity.getIntent().getIntExtra("nettype", 100);
                OutParameters inParameters = null;
                Bundle playBundle = mActivity.getIntent().getBundleExtra("playInfo");
                if (playBundle != null) {
                    inParameters = OutParameters.toOutParameters(playBundle);
                }
                String filePath = mActivity.getIntent().getStringExtra("showHarassPic");
                mHarassController = new HarassController(mActivity, netType, inParameters, filePath);
                mHarassController.setRemote(id, idType);
                rootView.addView(mHarassController, new FrameLayout.LayoutParams(-1, -1));
                // The same harass view is also handed to the shared preempt controller, besides
                // being held in the local field.
                PreemptController.getInstance().setHarassController(mHarassController);
                break;
            case TYPE_USER_MANAGER:
                // This extra is read under the key "netType", while the harass case reads
                // "nettype"; both default to 100.
                int type = mActivity.getIntent().getIntExtra("netType", 100);
                mUserController = new ConnectUserController(mActivity);
                mUserController.show(type);
                rootView.addView(mUserController, new FrameLayout.LayoutParams(-1, -1));
                break;
            case TYPE_CAST_REJECT:
                String reason = mActivity.getIntent().getStringExtra("reason");
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                rootView.addView(CreateUtils.createCenteredTextView(mActivity, reason), params);
                break;
            case TYPE_USB_DIALOG:
                // Any dialog from a previous resume is dismissed before a new one is built, so
                // this activity shows at most one USB dialog at a time.
                if (mUsbAuthDialog != null) {
                    if (mUsbAuthDialog.isShowing()) {
                        mUsbAuthDialog.dismiss();
                    }
                }
                mUsbAuthDialog = null;
                boolean isLogin = mActivity.getIntent().getBooleanExtra("isLogin", false);
                OutParameters parameters = null;
                Bundle bundle = mActivity.getIntent().getBundleExtra("playInfo");
                if (bundle != null) {
                    parameters = OutParameters.toOutParameters(bundle);
                }
                mUsbAuthDialog = new UsbAuthDialog(mActivity, isLogin, parameters);
                mUsbAuthDialog.show();
                SinkLog.I(TAG, "show usb auth dialog");
                break;
            case TYPE_EHID_ENCRYPT_FAIL:
                String title = Resource.getString("KEY_ehid_encrypt_fail_tip");
                String okButton = Resource.getString("KEY_ehid_encrypt_fail_button");
                // The dialog is built with the application context and shown inside rootView. The
                // positive button's listener is given this entity.
                mCommonDialog = new CommonDialogBuilder(title, okButton)
                        .setClickPostiveListener(new TipActivityDismissListener(this))
                        .build(Utils.getApplication()).showIn(rootView);
                break;
            case TYPE_FAVORITE_DEVICE:
                String name = mActivity.getIntent().getStringExtra("name");
                String sessionID = mActivity.getIntent().getStringExtra("sessionID");
                String cuid = mActivity.getIntent().getStringExtra("cuid");
                mFavoriteDeviceController = new FavoriteDeviceController(mActivity);
                mFavoriteDeviceController.show(name, sessionID, cuid);
                rootView.addView(mFavoriteDeviceController, new FrameLayout.LayoutParams(-1, -1));
                break;
            case TYPE_FACE_RECOGNITION:
                String url = mActivity.getIntent().getStringExtra("url");
                ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                RecognitionLayout recognitionLayout = new RecognitionLayout(mActivity, url);
                rootView.addView(recognitionLayout, p);
                break;
            case TYPE_OUTSIDE_SO_DOWNLOAD_PROGRESS:
                mOutsideSoDownloadProgressView = new OutsideSoDownloadProgressView(mActivity);
                String pluginTip = mActivity.getIntent().getStringExtra("pluginTip");
                mOutsideSoDownloadProgressView.setTipText(pluginTip);
                rootView.addView(mOutsideSoDownloadProgressView, new FrameLayout.LayoutParams(-1, -1));
                break;
            // A missing or unknown type shows nothing and closes the activity.
            default:
                if (mActivity != null) {
                    mActivity.finish();
                }
                break;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // Only the stored intent is replaced here. The content is rebuilt from the new intent
            // when the following onResume calls init.
            mActivity.setIntent(intent);
        } catch (Exception e) {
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
        // init runs on every resume, and an exception from it is only logged. Because mType is
        // assigned near the start of init, the cast-reject check below still sees the new type
        // even if later steps threw.
        try {
            init();
        } catch (Exception e) {
            SinkLog.w(TAG, "maybe security failed? " + e);
        }
        // A rejected cast stops every running player each time this screen resumes.
        if (mType == TYPE_CAST_REJECT) {//投屏被拒绝，停止所有投屏
            closeAllPlayer();
        }
    }

    /**
     * Stops reverse control when it is present and the shared audio player when it exists, then
     * tears down the UI session. Every singleton is null-checked except UISession.
     */
    private void closeAllPlayer() {
        if (Session.getInstance() != null && OutsideReverseControl.getInstance() != null) {
            OutsideReverseControl.getInstance().stop();
        }
        UISession uiSession = UISession.getInstance();
        AudioPlayerWrapper audioPlayer = AudioPlayerWrapper.getInstance();
        if (audioPlayer != null) {
            audioPlayer.stop3(false, true);
        }
        uiSession.destroyWithType(1);
    }


    @Override
    public void onPause() {
        super.onPause();
        SinkLog.i(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        SinkLog.i(TAG, "onStop");
        // Each controller is released and nulled, so the next onResume builds fresh ones from the
        // intent instead of reusing these.
        if (mHarassController != null) {
            mHarassController.onPause();
            mHarassController = null;
        }
        if (mUserController != null) {
            mUserController.release();
            mUserController = null;
        }
        if (mFavoriteDeviceController != null) {
            mFavoriteDeviceController.onBack();
            mFavoriteDeviceController = null;
        }
        // A failure while dismissing the dialog is only logged, so the remaining stop steps still
        // run.
        try {
            if (mUsbAuthDialog != null) {
                if (mUsbAuthDialog.isShowing()) {
                    mUsbAuthDialog.dismiss();
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        // These two screens do not outlive the stop: the activity finishes instead of waiting to
        // be resumed. Other types stay and are rebuilt on the next resume.
        if (mType == TYPE_CAST_REJECT || mType == TYPE_USB_DIALOG) {
            if (mActivity != null) {
                mActivity.finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SinkLog.i(TAG, "onDestroy");
        // Only the download-progress view needs an explicit release. After that, the entity drops
        // its activity and root view references and clears the base activity.
        if (mOutsideSoDownloadProgressView != null) {
            mOutsideSoDownloadProgressView.release();
        }
        rootView = null;
        mActivity = null;
        setActivity(null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On the USB screen, any focus change closes the activity while a dialog object exists,
        // whether focus was gained or lost.
        if (mType == TYPE_USB_DIALOG && mUsbAuthDialog != null) {
            SinkLog.i(TAG, "dismiss usb");
            mActivity.finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Shown controllers take priority in this order, and their result is returned directly.
        // The base class never sees a key while one of them is visible.
        if (mHarassController != null && mHarassController.isShown()) {
            return mHarassController.handleKeyEvent(event);
        } else if (mUserController != null && mUserController.isShown()) {
            return mUserController.handleKeyEvent(event);
        } else if (mFavoriteDeviceController != null && mFavoriteDeviceController.isShown()) {
            return mFavoriteDeviceController.handleKey(event);
        } else if (mType == TYPE_CAST_REJECT) {
            // Back is handled on key-up only. Key-down events and every other key fall through to
            // the base class.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                        // Two-press exit. For example, a back at t=10000 shows the toast and
                        // stores that time. A second back at t=11500 (1500 ms later) finishes the
                        // activity, while one at t=12500 (2500 ms later) only toasts again and
                        // restarts the interval.
                        if (System.currentTimeMillis() - mLastBackTime < 2000) {
                            mActivity.finish();
                        } else {
                            ToastHelper.showToast(mActivity, Resource.getString("back_exit"), 1);
                            mLastBackTime = System.currentTimeMillis();
                        }
                        return true;
                }
            }

        } else if (mType == TYPE_EHID_ENCRYPT_FAIL) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                        // The in-root dialog is dismissed and cleared before finishing, and the
                        // back key is consumed either way.
                        if (mCommonDialog != null) {
                            mCommonDialog.dismiss();
                            mCommonDialog = null;
                        }
                        mActivity.finish();
                        return true;
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }
}
