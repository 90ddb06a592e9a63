/*
 * Removes a device entry when its control is clicked. It starts the removal animation on the
 * item's row, then deletes the matching stored user through PreemptSaver and clears it from
 * PreemptManager's cache.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.preempt.PreemptManager;
import com.hpplay.sdk.sink.preempt.PreemptSaver;
import com.hpplay.sdk.sink.preempt.bean.UserBean;

class DeviceItemClickListener implements View.OnClickListener {
    private final PreemptDeviceManagerView deviceView;
    private final RelativeLayout itemLayout;

    DeviceItemClickListener(PreemptDeviceManagerView deviceView, RelativeLayout itemLayout) {
        this.deviceView = deviceView;
        this.itemLayout = itemLayout;
    }

    @Override
    public void onClick(View v) {
        // A hidden control ignores clicks.
        if (v.getVisibility() == View.VISIBLE) {
            // The clicked view's grandparent is taken to be the list holding the row. Anything
            // other than a LinearLayout there throws ClassCastException.
            LinearLayout parent = (LinearLayout) v.getParent().getParent();
            if (parent != null) {
                LinearLayout listLayout = parent;

                deviceView.animateRemove(itemLayout, listLayout, true);
                UserBean cachedUser = deviceView.findBeanByItemLayout(itemLayout);
                if (cachedUser != null) {
                    PreemptSaver.getInstance(deviceView.context).deleteBean(cachedUser);
                    PreemptManager.getInstance(deviceView.context).clearCachedUser(cachedUser);
                }
            }
        }
    }
}
