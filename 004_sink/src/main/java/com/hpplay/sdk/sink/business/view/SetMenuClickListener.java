/*
 * Reports any click on a settings-menu row to the owner's listener as menu id 302; with no
 * listener, nothing happens.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;

class SetMenuClickListener implements View.OnClickListener {

    final SetMenuLayout owner;

    SetMenuClickListener(SetMenuLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null) {
            owner.listener.onClickMenu(302);
        }
    }
}
