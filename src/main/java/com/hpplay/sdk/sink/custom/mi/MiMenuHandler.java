/*
 * Runs the menu controller's delayed messages on its handler. Code 2 focuses the first item, code
 * 1 ends an animation and hides or detaches the view passed in obj, and code 3 tells the
 * controller's changeListener to close the menu.
 */
package com.hpplay.sdk.sink.custom.mi;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class MiMenuHandler implements Handler.Callback {

    private final MiMenuController menuController;

    MiMenuHandler(MiMenuController menuController) {
        this.menuController = menuController;
    }

    @Override
    public boolean handleMessage(Message msg) {
        SinkLog.i("MI_MenuController", "handleMessage");
        switch (msg.what) {
            case 2:
                menuController.focusFirstItem();
                break;
            case 1:
                // The animating flag is cleared before obj is checked, so even a message without a
                // view ends the animating state.
                menuController.animating = false;
                if (msg.obj != null && msg.obj instanceof View) {
                    View currentLayout1 = (View) msg.obj;
                    // The menu layout is only hidden so it can be shown again. Any other view is
                    // removed from its parent.
                    if (currentLayout1 == menuController.menuLayout) {
                        menuController.menuLayout.setVisibility(View.GONE);
                    } else {
                        if (currentLayout1.getParent() != null) {
                            ((ViewGroup) currentLayout1.getParent()).removeView(currentLayout1);
                        }
                    }
                }
                break;
            case 3:
                SinkLog.i("MI_MenuController", "handleMessage WHAT_DELAY_DISMISS");
                if (menuController.changeListener != null) {
                    menuController.changeListener.onCloseMenu();
                }
                break;
        }
        // Returning false lets the wrapping Handler's own handleMessage also run.
        return false;
    }

}
