/*
 * Relays a switch toggle to the owner's menu listener as onChangedMenu, passing the owner's menuId
 * plus the switch's tag and new value. Without a listener the change is absorbed and not logged.
 */
package com.hpplay.sdk.sink.business.view;

import com.hpplay.sdk.sink.business.widget.OnSwitchChangeListener;
import com.hpplay.sdk.sink.business.widget.SwitchView;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class SetHarassSwitchListener implements OnSwitchChangeListener {
    final SetHarassLayout owner;

    SetHarassSwitchListener(SetHarassLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged(SwitchView view, String tag, String value) {
        if (owner.menuListener != null) {
            SinkLog.i("SetHarassLayout", "onChanged value: " + value);
            owner.menuListener.onChangedMenu(owner.menuId, tag, value);
        }
    }
}
