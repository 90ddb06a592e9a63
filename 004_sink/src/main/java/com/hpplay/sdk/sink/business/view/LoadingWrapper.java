/*
 * Shows a loading indicator over a container view. It uses a Dialog from DialogProvider when one
 * is returned. Otherwise it adds a LoadingDialogView to the container, optionally topped by a
 * full-size image loaded from a stored path. The image is removed after a stored delay through the
 * handler and LoadingReleaseCallback. Only showLoading creates the indicator, so it must run
 * before the show methods or dismiss can act. Those methods then act on whichever form exists, and
 * the Dialog takes priority. When showing or dismissing the view throws, the code calls release,
 * and later calls only log and return.
 */
package com.hpplay.sdk.sink.business.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.dialog.LoadingDialogView;
import com.hpplay.sdk.sink.config.Feature;
import com.hpplay.sdk.sink.middleware.DialogProvider;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader;

import java.io.File;

public class LoadingWrapper {
    private static final String LOG_TAG = "LoadingWrapper";
    private LoadingDialogView dialogView = null;
    private Dialog loadingDialog;
    ImageView loadingImage;
    ViewGroup container;
    public static final int MSG_RELEASE_IMAGE = 1;
    /**
     * Handler(Callback) binds to the Looper of the constructing thread, so the wrapper must be
     * built on a thread that has one; delayed image removal runs on that thread.
     */
    private Handler handler = new Handler(new LoadingReleaseCallback(this));

    public LoadingWrapper(ViewGroup container) {
        this.container = container;
    }


    public void show(Context context) {
        showWithText(context, null, null);
    }

    public void showWithText(Context context, String title, String message) {
        showWithDetails(context, title, message, null);
    }

    /**
     * When a Dialog exists, title, message and errMsg are ignored and the Dialog is simply shown
     * again.
     */
    public void showWithDetails(Context context, String title, String message, String errMsg) {
        if (loadingDialog != null) {
            loadingDialog.show();
        } else if (dialogView == null) {
            SinkLog.i(LOG_TAG, "show dialog ignore, invalid dialog view");
        } else {
            try {
                SinkLog.i(LOG_TAG, "show dialog " + title + "/" + message);
                // Raises the view above siblings added to the container after it, so the text is
                // not hidden.
                dialogView.bringToFront();
                dialogView.showText(title, message, errMsg);
            } catch (Exception e) {
                SinkLog.w(LOG_TAG, "show dialog", e);
                // Removing the broken view turns later show and dismiss calls into logged no-ops
                // until showLoading runs again.
                release();
            }
        }
    }

    public void dismiss() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        } else {
            try {
                if (dialogView == null) {
                    SinkLog.w(LOG_TAG, "dismiss ignore, invalid dialog");
                } else {
                    SinkLog.i(LOG_TAG, "dismiss dialog");
                    dialogView.dismiss();
                }
            } catch (Exception e) {
                SinkLog.w(LOG_TAG, "dismiss dialog", e);
                release();
            }
        }
    }

    public void showLoading(Context context, OutParameters outParameters, boolean addImg) {

        // Any earlier Dialog is dismissed and dropped before a new one is requested.
        if (loadingDialog != null) {
            release();
        }
        // A null result means no provider dialog, which selects the in-container view path below.
        loadingDialog = DialogProvider.createLoadingDialog(context, outParameters);

        if (loadingDialog != null) {
            try {
                loadingDialog.show();
            } catch (Exception e) {
                SinkLog.w(LOG_TAG, e);
            }
        } else {
            // Here loadingDialog is null, so release takes its view branch and removes the old
            // view from the container.
            if (dialogView != null) {
                release();
            }
            SinkLog.i(LOG_TAG, "add dialog view");
            // Mode 1 is chosen only when outParameters asks for inside handling and the feature
            // flag does not disable it; outParameters must be non-null on this path.
            if (outParameters.handleInside && !Feature.isInsideLoadingDisabled()) {
                this.dialogView = new LoadingDialogView(context, 1);
            } else {
                this.dialogView = new LoadingDialogView(context, 0);
            }
            this.dialogView.setFocusable(false);
            this.dialogView.setFocusableInTouchMode(false);
            container.addView(dialogView);

            if (addImg) {
                SinkLog.i(LOG_TAG, "addLoadingImg");
                //add loading img
                if (loadingImage != null) {
                    // Drops the image from an earlier call so at most one loading image sits in
                    // the container.
                    container.removeView(loadingImage);
                }
                loadingImage = new ImageView(context);
                loadingImage.setBackgroundColor(Color.TRANSPARENT);
                FrameLayout.LayoutParams lp_img = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                container.addView(loadingImage, lp_img);
                String loadingPicPath = Preference.getLoadingImagePath();
                ImageLoader.with(context).load(new File(loadingPicPath)).noFade().skipCache().into(loadingImage);
                Preference.setLoadingImageShown(true);
                loadingImage.bringToFront();
                loadingImage.setVisibility(View.VISIBLE);
                // Clearing the pending message restarts the timer, so an older message cannot
                // remove this new image early.
                handler.removeMessages(MSG_RELEASE_IMAGE);
                handler.sendEmptyMessageDelayed(MSG_RELEASE_IMAGE, Preference.getLoadingImageDuration());
            }
        }
    }

    /**
     * Does not touch loadingImage; that image is removed only by the delayed handler message.
     */
    public void release() {
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                SinkLog.w(LOG_TAG, e);
            }
            loadingDialog = null;
        } else {
            SinkLog.i(LOG_TAG, "release dialog view " + dialogView);
            if (dialogView != null) {
                try {
                    container.removeView(dialogView);
                } catch (Exception e) {
                    SinkLog.w(LOG_TAG, e);
                }
                dialogView = null;
            }
        }
    }

    /**
     * Returns null whenever no view exists, which includes the time a provider Dialog is in use.
     */
    public TextView getTitleView() {
        return dialogView == null ? null : dialogView.getTitleView();
    }

    public TextView getMessageView() {
        return dialogView == null ? null : dialogView.getMessageView();
    }

    public View getDialogView() {
        return dialogView;
    }

    public void onConfigurationChanged(Configuration configuration) {
        if (dialogView != null) {
            dialogView.onConfigurationChanged(configuration);
        }
    }
}
