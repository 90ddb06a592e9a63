/*
 * Forwards a click on the menu row to the owner's menu listener with the owner's menuId and logs
 * it; with no listener set, the click does nothing.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class SetHarassClickListener implements View.OnClickListener {
    final SetHarassLayout owner;

    SetHarassClickListener(SetHarassLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (owner.menuListener != null) {
            SinkLog.i("SetHarassLayout", "onClick value: " + owner.menuId);
            owner.menuListener.onClickMenu(owner.menuId);
        }
    }
}
