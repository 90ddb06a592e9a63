/*
 * Shows a HarassController full screen in a transparent toast-type dialog window. The constructor
 * only sets an empty FrameLayout as content. show sizes the window to the screen, then creates the
 * controller from the stored type, network type, message, display mode and play info, adds it and
 * registers it with PreemptController. dismiss empties the root layout and drops the reference.
 */
package com.hpplay.sdk.sink.business;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.business.controller.HarassController;
import com.hpplay.sdk.sink.business.preempt.PreemptController;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

public class TipDialog extends Dialog {
    private static final String TAG = "TipDialog";
    private Context context;
    private int netType;
    Window window;
    private FrameLayout rootView;
    private HarassController controller;
    private String message;
    private int type;
    private int displayMode;
    private OutParameters playInfo;

    public TipDialog(Context context, int type, int netType, String msg, int displayMode, OutParameters outParameters) {
        super(context);
        SinkLog.i(TAG, "TipDialog netType: " + netType);
        this.context = context;
        this.message = msg;
        this.type = type;
        this.netType = netType;
        this.displayMode = displayMode;
        this.window = getWindow();
        this.playInfo = outParameters;
        initLayout();
    }

    /**
     * Not a Dialog lifecycle override, so it runs only when called; it forwards to onCreate and
     * logs.
     */
    protected void onDialogCreated(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SinkLog.i(TAG, "onCreate");
    }

    private void initLayout() {
        rootView = new FrameLayout(context);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(-1, -1);
        rootView.setLayoutParams(lp);
        if (window != null) {
            // requestFeature has to come before setContentView below, or Android throws; with no
            // window, both window calls are skipped.
            window.setType(WindowManager.LayoutParams.TYPE_TOAST);
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(rootView);
    }

    @Override
    public void show() {
        SinkLog.i(TAG, "showDialog");
        // Failures in window setup are logged, and the dialog is still shown.
        try {
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
                if (window.getDecorView() != null) {
                    // stable fullscreen layout
                    getWindow().getDecorView().setSystemUiVisibility(1280);
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        super.show();
        // A new controller is built on every show, after super.show.
        controller = new HarassController(context, type, netType, this, playInfo);
        controller.setRemote(message, displayMode);
        controller.setDisabled(true);
        rootView.addView(controller, new FrameLayout.LayoutParams(-1, -1));
        PreemptController.getInstance().register(controller);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        SinkLog.i(TAG, "dismiss rootView:" + rootView);
        // The null check lets dismiss run more than once.
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
            rootView.removeAllViews();
            rootView = null;
        }
    }
}
