package com.hpplay.sdk.sink.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.player.PhotoView;
import com.hpplay.sdk.sink.business.process.ProcessContentPost;
import com.hpplay.sdk.sink.business.view.LoadingWrapper;
import com.hpplay.sdk.sink.business.view.PinCodeManager;
import com.hpplay.sdk.sink.business.view.ScrollTextManager;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * The business of the player activity: its root view, the PlayController of the current cast,
 * the loading view, the pin code, the scroll text and the mirror mouse. BusinessActivityEntity
 * passes the activity's callbacks to it, and UILife holds it while it lives.
 */
public class BusinessEntity implements UIPage {
    private static final String TAG = "BusinessEntity";

    private final Activity mActivity;
    private FrameLayout mRootView;
    private PlayController mPlayController;
    private ProcessContentPost mProcessContentPost;
    private PinCodeManager mPinCodeManager;
    private ScrollTextManager mScrollTextManager;
    private Mouse mMouse;
    private View mBackView;
    private View mMiCover;
    private LoadingWrapper mLoadingWrapper;
    private OutParameters mLastPlayInfo;
    /**
     * How the cast was stopped, for the content shown after playback (ProcessContentPost).
     */
    private int mPostStopType;
    private boolean isFinished;
    /**
     * The timed hide of setTimeHide; a server that started again in the meantime keeps the page.
     */
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            if (Session.getInstance().mServerState.get() != Bridge.SERVER_STARTED) {
                hide();
            }
        }
    };

    public BusinessEntity(Activity activity) {
        mActivity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        SinkLog.i(TAG, "onCreate");
        mRootView = new FrameLayout(mActivity);
        mRootView.setBackgroundColor(Color.BLACK);
        mActivity.setContentView(mRootView);
        mProcessContentPost = new ProcessContentPost();
        mMouse = new Mouse();
        View backView = UILife.getInstance().getBackView();
        if (backView != null && backView.getParent() == null) {
            addBackView(backView);
        }
        mLoadingWrapper = new LoadingWrapper(mRootView);
        UILife.getInstance().setUIEntry(this);
        UILife.getInstance().setState(UILife.STATE_CREATED);
        playIntent(mActivity.getIntent());
    }

    public void onNewIntent(Intent intent) {
        SinkLog.i(TAG, "onNewIntent");
        mActivity.setIntent(intent);
        playIntent(intent);
    }

    /**
     * Dispatcher puts the cast in the "param" extra as OutParameters.toBundle; a start through the
     * vendor launcher carries only its session key ("keySession", OutParameters.toCustomJson).
     */
    private void playIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getBundleExtra("param");
        if (bundle != null) {
            playHole(OutParameters.toOutParameters(bundle));
        } else if (intent.hasExtra("keySession")) {
            playHole(OutParameters.toOutParameters(intent));
        } else {
            SinkLog.w(TAG, "playIntent ignore, no cast");
        }
    }

    /**
     * Plays a cast in this activity, replacing the one that plays.
     */
    public void playHole(OutParameters info) {
        SinkLog.i(TAG, "playHole out:" + System.identityHashCode(info));
        if (info == null || mRootView == null) {
            return;
        }
        if (mPlayController != null) {
            mPlayController.release();
            mRootView.removeView(mPlayController);
        }
        isFinished = false;
        mPostStopType = 0;
        // A new cast shows a page that a server stop hid or was about to hide.
        mRootView.removeCallbacks(mHideRunnable);
        mRootView.setVisibility(View.VISIBLE);
        mLastPlayInfo = info;
        mPlayController = new PlayController(mActivity, this, info);
        // Above the app's back view, below the loading layer.
        mRootView.addView(mPlayController, mBackView == null ? 0 : 1, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (info.castType == Bridge.CASTTYPE_MIRROR) {
            mMouse.addMouseView(mActivity, mRootView);
        }
        // The configured loading image shows for the time PlayController.initDelay waits.
        boolean showLoadingImg = !TextUtils.isEmpty(PreferenceStore.getLoadingImg())
                && PreferenceStore.getLoadingImgTime() > 0;
        mLoadingWrapper.addDialogView(mActivity, info, showLoadingImg);
        mPlayController.initDelay();
    }

    public void onStart() {
        SinkLog.i(TAG, "onStart");
    }

    public void onResume() {
        SinkLog.i(TAG, "onResume");
        if (mPlayController != null) {
            mPlayController.makeFocus();
        }
    }

    public void onPause() {
        SinkLog.i(TAG, "onPause finishing: " + mActivity.isFinishing());
    }

    public void onStop() {
        SinkLog.i(TAG, "onStop");
    }

    public void onDestroy() {
        SinkLog.i(TAG, "onDestroy");
        release();
        if (UILife.getInstance().getUIEntry() == this) {
            UILife.getInstance().setUIEntry(null);
        }
        UILife.getInstance().setState(UILife.STATE_DESTROYED);
    }

    public void onLowMemory() {
        if (mPlayController != null) {
            mPlayController.onLowMemory();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (mLoadingWrapper != null) {
            mLoadingWrapper.onConfigurationChanged(newConfig);
        }
        if (mPlayController != null) {
            mPlayController.onConfigurationChanged(newConfig);
        }
    }

    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        if (mPlayController != null) {
            mPlayController.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        }
    }

    /**
     * True when the play controller handled the key.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return mPlayController != null && mPlayController.handleKeyEvent(event);
    }

    public Activity getActivity() {
        return mActivity;
    }

    public View getRootView() {
        return mRootView;
    }

    public PlayController getPlayController() {
        return mPlayController;
    }

    public PhotoView getPhotoView() {
        return mPlayController == null ? null : mPlayController.getPhotoView();
    }

    public ProcessContentPost getProcessContentPost() {
        return mProcessContentPost;
    }

    public void setPostStopType(int postStopType) {
        SinkLog.i(TAG, "setPostStopType " + postStopType);
        mPostStopType = postStopType;
    }

    /**
     * Called when playback is released: the app may be asked to show content after it.
     */
    public void processContentPost() {
        if (mProcessContentPost == null || mPlayController == null) {
            return;
        }
        mProcessContentPost.processOnStopCast(mPostStopType, mPlayController.getPlayInfo());
    }

    @Override
    public void setTimeHide() {
        SinkLog.i(TAG, "setTimeHide " + Bridge.DELAY_STOP_CAST);
        if (mRootView == null) {
            return;
        }
        mRootView.removeCallbacks(mHideRunnable);
        mRootView.postDelayed(mHideRunnable, Bridge.DELAY_STOP_CAST);
    }

    /**
     * Hides the page and its loading view; the activity stays until it is finished.
     */
    @Override
    public void hide() {
        SinkLog.i(TAG, "hide");
        if (mRootView == null) {
            return;
        }
        mRootView.removeCallbacks(mHideRunnable);
        dismiss();
        mRootView.setVisibility(View.INVISIBLE);
    }

    /**
     * Ends the cast and closes the activity, once.
     */
    @Override
    public void finish() {
        SinkLog.i(TAG, "finish " + isFinished);
        if (isFinished) {
            return;
        }
        isFinished = true;
        finallyFinish();
    }

    public void finish(String key) {
        SinkLog.i(TAG, "finish key: " + key);
        finish();
    }

    /**
     * Closes the activity; what plays is released in onDestroy.
     */
    public void finallyFinish() {
        SinkLog.i(TAG, "finallyFinish");
        isFinished = true;
        UILife.getInstance().setState(UILife.STATE_DESTROYING);
        mActivity.finish();
    }

    private void release() {
        if (mLoadingWrapper != null) {
            mLoadingWrapper.releaseDialogView();
        }
        if (mPlayController != null) {
            mPlayController.release();
            mPlayController = null;
        }
        if (mMouse != null) {
            mMouse.release();
        }
    }

    public void updateUI(int dismissTime) {
        if (mPlayController != null) {
            mPlayController.updateUI(dismissTime);
        }
    }

    public void updateDisplayMode(int mode) {
        if (mPlayController != null) {
            mPlayController.updateDisplayMode(mode);
        }
    }

    public void updateShowProgress(int mode) {
        if (mPlayController != null) {
            mPlayController.updateShowProgress(mode);
        }
    }

    public void updatePosition(String url, int position) {
        if (mPlayController != null) {
            mPlayController.updatePosition(url, position);
        }
    }

    public void updateMediaAssets() {
        if (mPlayController != null) {
            mPlayController.updateMediaAssets();
        }
    }

    public void enablePlayerAngleRotate(int isEnable) {
        if (mPlayController != null) {
            mPlayController.enablePlayerAngleRotate(isEnable);
        }
    }

    /**
     * The app's back view lies under everything else; a view that has a parent is not added.
     */
    public void addBackView(View view) {
        if (mRootView == null || view == null || view.getParent() != null) {
            return;
        }
        if (mBackView != null) {
            mRootView.removeView(mBackView);
        }
        mBackView = view;
        mRootView.addView(view, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void removeBackView(View view) {
        if (mRootView != null && view != null && view == mBackView) {
            mRootView.removeView(view);
            mBackView = null;
        }
    }

    public void addPinCodeView(PlayController playController, OutParameters playInfo) {
        mPinCodeManager = new PinCodeManager(mActivity, playInfo);
        mPinCodeManager.init(playController);
    }

    public void updatePinCode(String pinCode) {
        if (mPinCodeManager != null) {
            mPinCodeManager.updatePinCode(pinCode);
        }
    }

    public void setScrollTextView() {
        if (mRootView == null) {
            return;
        }
        if (mScrollTextManager == null) {
            mScrollTextManager = new ScrollTextManager(mActivity, mActivity.getWindowManager());
            mScrollTextManager.init(mRootView);
        } else {
            mScrollTextManager.refreshScrollTextView();
        }
    }

    /**
     * Shows the loading view over the player (the app's loading dialog where it gave one).
     */
    public void show(Context context, String title, String content, String noticeTitle) {
        if (mLoadingWrapper != null) {
            mLoadingWrapper.show(context, title, content, noticeTitle);
        }
    }

    public void dismiss() {
        if (mLoadingWrapper != null) {
            mLoadingWrapper.dismiss();
        }
    }

    public void showLoadingAD(boolean show) {
        if (mLoadingWrapper != null) {
            mLoadingWrapper.showLoadingAD(show);
        }
    }

    /**
     * The first video frame is up: the loading view, standing in until then, goes.
     */
    public void dismissVideoFirstFrame() {
        dismiss();
    }

    /**
     * True while the loading view asks the player to stay paused.
     */
    public boolean isPausePlayer() {
        return mLoadingWrapper != null && mLoadingWrapper.isPausePlayer();
    }

    public View getLoadingView() {
        return mLoadingWrapper == null ? null : mLoadingWrapper.getLoadingView();
    }

    public TextView getTitleView() {
        return mLoadingWrapper == null ? null : mLoadingWrapper.getTitleView();
    }

    public TextView getContentView() {
        return mLoadingWrapper == null ? null : mLoadingWrapper.getContentView();
    }

    /**
     * The cast this activity played last.
     */
    public OutParameters getLastPlayInfo() {
        return mLastPlayInfo;
    }

    public void makeFocus() {
        if (mPlayController != null) {
            mPlayController.makeFocus();
        }
    }

    /**
     * A black cover over the player, for Mi's controller while a cast loads.
     */
    public void showMiCover(Context context) {
        if (mRootView == null || mMiCover != null) {
            return;
        }
        mMiCover = new View(context);
        mMiCover.setBackgroundColor(Color.BLACK);
        mRootView.addView(mMiCover, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismissMiCover(Context context) {
        if (mRootView != null && mMiCover != null) {
            mRootView.removeView(mMiCover);
        }
        mMiCover = null;
    }

    /**
     * Position of the sender's mouse on the mirror, scaled by the mirror's size.
     */
    public void setMouseViewPosition(int x, int y, int state, int timestamp) {
        if (mMouse != null) {
            mMouse.setMouseViewPosition(Mouse.REALVIDEOWIDTH, Mouse.READLVIDEOHEIGTH, x, y);
        }
    }

    public void setMouseImage(int width, int height, byte[] imageData, int length) {
        if (mMouse != null) {
            mMouse.setMouseImageRGBA(width, height, imageData, length);
        }
    }

    public void setMouseHide() {
        if (mMouse != null) {
            mMouse.setMouseHide();
        }
    }
}
