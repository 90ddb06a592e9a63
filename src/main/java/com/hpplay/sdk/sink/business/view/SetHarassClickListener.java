/*
 * On click, logs and reports the owning SetHarassLayout's menuType to its harassListener through
 * onClickMenu; when no listener is set, the click is ignored.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class SetHarassClickListener implements View.OnClickListener {
    final SetHarassLayout layout;

    SetHarassClickListener(SetHarassLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        if (layout.harassListener != null) {
            SinkLog.i("SetHarassLayout", "onClick value: " + layout.menuType);
            layout.harassListener.onClickMenu(layout.menuType);
        }
    }
}
