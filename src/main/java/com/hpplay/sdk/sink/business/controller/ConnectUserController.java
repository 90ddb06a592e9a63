/*
 * Hosts a PreemptDeviceManagerView that lists connected devices and maps the back key to either
 * changing the list's mode or finishing the host Activity. init rebuilds the list view each time
 * it is called, and onPause finishes the Activity. An Activity context is needed for these actions
 * to take effect.
 */
package com.hpplay.sdk.sink.business.controller;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.view.PreemptDeviceManagerView;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 展示已连接设备列表，处理返回键
 */
public class ConnectUserController extends FrameLayout {
    private final String TAG = "ConnectUserController";
    private Activity mActivity;

    private PreemptDeviceManagerView mMirrorUserListsView;

    public ConnectUserController(Context context) {
        super(context);
        // With a non-Activity context mActivity stays null, so onPause and back finish nothing and
        // init hands null to the list view.
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        } else {
            SinkLog.w(TAG, "context must be activity");
        }
    }

    public void init(int type) {
        // Clearing first means repeated init calls leave exactly one list view in the layout.
        removeAllViews();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mMirrorUserListsView = new PreemptDeviceManagerView(mActivity);
        mMirrorUserListsView.init(type);
        mMirrorUserListsView.setType(1);
        addView(mMirrorUserListsView, params);
    }

    public void onPause() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    public boolean handleKeyEvent(KeyEvent keyEvent) {
        int keyCode = keyEvent.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only ACTION_UP acts, but both down and up return true, so the back key is always
                // consumed here.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    // Back first goes to changeMode when the list is shown in mode 1, and only
                    // otherwise finishes the Activity.
                    if (mMirrorUserListsView != null && mMirrorUserListsView.isShown() && mMirrorUserListsView.getMode() == 1) {
                        mMirrorUserListsView.changeMode();
                    } else if (mActivity != null) {
                        mActivity.finish();
                    }
                }
                return true;
            default:
                break;
        }
        // Any other key returns false so the caller can handle it.
        return false;
    }
}
