/*
 * Manages the loading indicator for a playback root view in one of two modes. If
 * MediaControllerProcessor supplies an app Dialog, show, dismiss and release act only on that
 * dialog. Otherwise a LoadingDialog view is added to mRootView, optionally with a full-screen
 * loading image. mRunnable removes that image after PreferenceStore.getLoadingImgTime(), or at
 * once on release. Any exception while showing or dismissing the view tears it down through
 * releaseDialogView.
 */
package com.hpplay.sdk.sink.business.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.dialog.LoadingDialog;
import com.hpplay.sdk.sink.middleware.MediaControllerProcessor;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

import java.io.File;

public class LoadingWrapper {
    private static final String TAG = "LoadingWrapper";
    ViewGroup mRootView;
    private LoadingDialog mLoadingDialog = null;
    /**
     * When non-null this dialog takes precedence over mLoadingDialog in show, dismiss and
     * releaseDialogView.
     */
    private Dialog mAppDialog;
    ImageView mLoadingImg;

    public LoadingWrapper(ViewGroup rootView) {
        mRootView = rootView;
    }

    public void show(Context context) {
        show(context, null, null);
    }

    public void show(Context context, String title, String content) {
        show(context, title, content, null);
    }

    public void show(Context context, String title, String content, String countDown) {
        // The title, content and countdown are ignored in app-dialog mode.
        if (mAppDialog != null) {
            mAppDialog.show();
            return;
        }

        if (mLoadingDialog == null) {
            SinkLog.i(TAG, "show dialog ignore, invalid dialog view");
            return;
        }
        try {
            SinkLog.i(TAG, "show dialog " + title + "/" + content);
            // Brings the dialog above views added to the root after it.
            mLoadingDialog.bringToFront();
            mLoadingDialog.show(title, content, countDown);
        } catch (Exception e) {
            SinkLog.w(TAG, "show dialog", e);
            releaseDialogView();
        }
    }

    public void dismiss() {
        if (mAppDialog != null) {
            mAppDialog.dismiss();
            return;
        }

        try {
            if (mLoadingDialog == null) {
                SinkLog.w(TAG, "dismiss ignore, invalid dialog");
                return;
            }
            SinkLog.i(TAG, "dismiss dialog");
            mLoadingDialog.dismiss();
        } catch (Exception e) {
            SinkLog.w(TAG, "dismiss dialog", e);
            releaseDialogView();
        }
    }

    public void addDialogView(Context context, OutParameters parameters, boolean showLoadingImg) {
        if (mAppDialog != null) {
            // Only clears the old app dialog; releaseDialogView returns before touching
            // mLoadingDialog in this case.
            releaseDialogView();
        }
        mAppDialog = MediaControllerProcessor.getLoadingDialog(context, parameters);
        if (mAppDialog != null) {
            try {
                mAppDialog.show();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            // In app-dialog mode no LoadingDialog is created, so showLoadingImg has no effect and
            // the getters below return null or false.
            return;
        }

        if (mLoadingDialog != null) {
            releaseDialogView();
        }
        SinkLog.i(TAG, "add dialog view");
        // The second constructor argument is 0 when the parameters do not handle playback inside
        // or Feature.isGIMI() is true, and 1 otherwise.
        if (!parameters.handleInside || Feature.isGIMI()) {
            mLoadingDialog = new LoadingDialog(context, 0);
        } else {
            mLoadingDialog = new LoadingDialog(context, 1);
        }

        // Not focusable, so key focus stays with the player views.
        mLoadingDialog.setFocusable(false);
        mLoadingDialog.setFocusableInTouchMode(false);
        mRootView.addView(mLoadingDialog);

        if (showLoadingImg) {
            SinkLog.i(TAG, "addLoadingImg");
            mLoadingImg = new ImageView(context);
            mLoadingImg.setBackgroundColor(Color.TRANSPARENT);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mRootView.addView(mLoadingImg, params);
            ImageProxy.with(context).load(new File(PreferenceStore.getLoadingImg())).fit().centerInside().into(mLoadingImg);
            PreferenceStore.setLoadingImgShowed(true);//已显示启动图片
            mLoadingImg.bringToFront();
            mLoadingImg.setVisibility(View.VISIBLE);

            // The removal task is posted on the dialog view, so it is cancelled with it in
            // releaseDialogView; removing first keeps only one pending removal.
            mLoadingDialog.removeCallbacks(mRunnable);
            mLoadingDialog.postDelayed(mRunnable, PreferenceStore.getLoadingImgTime());
        }
    }

    /**
     * Clears the image at most once because mLoadingImg is nulled after removal.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            SinkLog.i(TAG, "releaseLoadingImg " + mLoadingImg);
            if (mLoadingImg != null && mRootView != null) {
                mLoadingImg.setVisibility(View.GONE);
                mRootView.removeView(mLoadingImg);
                mLoadingImg = null;
            }
        }
    };

    public void releaseDialogView() {
        // An app dialog is released alone; a LoadingDialog present at the same time stays
        // attached.
        if (mAppDialog != null) {
            try {
                mAppDialog.dismiss();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            mAppDialog = null;
            return;
        }

        SinkLog.i(TAG, "release dialog view " + mLoadingDialog);
        if (mLoadingDialog != null) {
            try {
                mLoadingDialog.removeCallbacks(mRunnable);
                // Runs the removal at once, so the loading image never outlives the dialog view.
                mRunnable.run();
                mRootView.removeView(mLoadingDialog);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            mLoadingDialog = null;
        }
    }

    /**
     * Returns null when no LoadingDialog exists, including app-dialog mode; callers must check.
     */
    public TextView getTitleView() {
        if (mLoadingDialog == null) {
            return null;
        }
        return mLoadingDialog.getTitleView();
    }

    public TextView getContentView() {
        if (mLoadingDialog == null) {
            return null;
        }
        return mLoadingDialog.getContentView();
    }

    public View getLoadingView() {
        return mLoadingDialog;
    }

    public void showLoadingAD(boolean show) {
        if (mLoadingDialog == null) {
            return;
        }
        mLoadingDialog.showLoadingAD(show);
    }

    public boolean isPausePlayer() {
        if (mLoadingDialog == null) {
            return false;
        }
        return mLoadingDialog.isPausePlayer();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (mLoadingDialog != null) {
            mLoadingDialog.onConfigurationChanged(newConfig);
        }
    }
}
