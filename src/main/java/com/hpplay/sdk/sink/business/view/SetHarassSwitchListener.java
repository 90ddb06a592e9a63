/*
 * Passes a switch change on to the owning SetHarassLayout's harassListener as onChangedMenu, with
 * the layout's menuType and the switch's type and value. The SwitchView argument is not used, and
 * nothing happens when no listener is set.
 */
package com.hpplay.sdk.sink.business.view;

import com.hpplay.sdk.sink.business.widget.SwitchChangeListener;
import com.hpplay.sdk.sink.business.widget.SwitchView;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class SetHarassSwitchListener implements SwitchChangeListener {
    final SetHarassLayout layout;

    SetHarassSwitchListener(SetHarassLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onChanged(SwitchView v, String type, String value) {
        if (layout.harassListener != null) {
            SinkLog.i("SetHarassLayout", "onChanged value: " + value);
            layout.harassListener.onChangedMenu(layout.menuType, type, value);
        }
    }
}
