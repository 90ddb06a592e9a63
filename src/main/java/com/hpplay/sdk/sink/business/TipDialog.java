/*
 * Shows a full-screen dialog whose only content is a HarassController view. The constructor sets
 * up the window and installs an empty FrameLayout as the content. show() sizes the window to the
 * screen and shows it, then builds the controller from the stored constructor arguments, adds it
 * to that layout and hands it to HarassControllerManager. dismiss() hides, empties and drops the
 * root layout.
 */
package com.hpplay.sdk.sink.business;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.business.controller.HarassController;
import com.hpplay.sdk.sink.business.preempt.HarassControllerManager;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

public class TipDialog extends Dialog {
    Window mWindow;
    private HarassController mHarassController;
    private FrameLayout rootView;
    private OutParameters mPlayInfo;
    private static final String TAG = "TipDialog";
    private Context mContext;
    private String mIdentity;
    private int mShowType;
    private int mNetType;
    private int mIdType;

    public TipDialog(Context context, int showType, int netType, String identity, int idType, OutParameters playInfo) {
        super(context);
        SinkLog.i(TAG, "TipDialog netType: " + netType);
        mContext = context;
        mIdentity = identity;
        mShowType = showType;
        mNetType = netType;
        mIdType = idType;
        mWindow = getWindow();
        mPlayInfo = playInfo;
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SinkLog.i(TAG, "onCreate");
    }

    private void init() {
        rootView = new FrameLayout(mContext);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(-1, -1);
        rootView.setLayoutParams(layoutParams);
        if (mWindow != null) {
            mWindow.setType(2005);
            // The window feature is requested before setContentView runs below, because Android
            // refuses feature requests once content has been added.
            mWindow.requestFeature(1);
        }

        setContentView(rootView);
    }

    @Override
    public void show() {
        SinkLog.i(TAG, "showDialog");

        // Styling failures are only logged, so the dialog is still shown and the controller is
        // still attached.
        try {
            if (mWindow != null) {
                mWindow.setBackgroundDrawable(new ColorDrawable(0));
                // The size comes from Utils.SCREEN_WIDTH and Utils.SCREEN_HEIGHT rather than from
                // the content's layout, so the dialog covers the screen as those fields describe
                // it.
                mWindow.setLayout(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
                if (mWindow.getDecorView() != null) {
                    getWindow().getDecorView().setSystemUiVisibility(0x0500);
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        super.show();
        // The controller is created only after super.show(), and each call to show builds a new
        // one and registers it with the manager.
        mHarassController = new HarassController(mContext, mShowType, mNetType, this, mPlayInfo);
        mHarassController.setIdentity(mIdentity, mIdType);
        mHarassController.setDisable(true);
        rootView.addView(mHarassController, new FrameLayout.LayoutParams(-1, -1));
        HarassControllerManager.getInstance().setHarassController(mHarassController);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        SinkLog.i(TAG, "dismiss rootView:" + rootView);
        // Emptying rootView after super.dismiss detaches the controller from the window's view
        // tree, and rootView stays null from then on.
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
            rootView.removeAllViews();
            rootView = null;
        }
    }
}
