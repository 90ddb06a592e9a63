/*
 * Callback for the menu controller's handler. Message 1 ends an animation: it clears animating and
 * disposes of the View in obj. Message 3 asks menuListener to close the menu, and message 2
 * focuses the first item. It returns false, so the Handler's own handleMessage also runs.
 */
package com.hpplay.sdk.sink.custom.mi;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class MenuMessageHandler implements Handler.Callback {

    final MiMenuController menuController;

    MenuMessageHandler(MiMenuController controller) {
        this.menuController = controller;
    }

    @Override
    public boolean handleMessage(Message msg) {
        SinkLog.i("MI_MenuController", "handleMessage");
        switch (msg.what) {
            // 动画结束
            case 1:
                this.menuController.animating = false;
                if (msg.obj != null && msg.obj instanceof View) {
                    View removeView = (View) msg.obj;
                    // mainLayout is only set GONE and stays attached; any other view is detached
                    // from its parent, if it has one.
                    if (removeView == this.menuController.mainLayout) {
                        this.menuController.mainLayout.setVisibility(View.GONE);
                    } else {
                        if (removeView.getParent() != null) {
                            ((ViewGroup) removeView.getParent()).removeView(removeView);
                        }
                    }
                }
                break;
            // 延时关闭
            case 3:
                SinkLog.i("MI_MenuController", "handleMessage WHAT_DELAY_DISMISS");
                if (this.menuController.menuListener != null) {
                    this.menuController.menuListener.onCloseMenu();
                }
                break;
            case 2:
                this.menuController.focusFirstItem();
                break;
            default:
                break;
        }
        return false;
    }
}
