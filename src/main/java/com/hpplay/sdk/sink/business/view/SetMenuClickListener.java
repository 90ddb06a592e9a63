/*
 * On any click, sends the fixed value 302 to the layout's mChangeListener through onClickMenu,
 * whichever row was clicked, provided a listener is set.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;

class SetMenuClickListener implements View.OnClickListener {
    final SetMenuLayout layout;

    SetMenuClickListener(SetMenuLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        if (layout.mChangeListener != null) {
            layout.mChangeListener.onClickMenu(302);
        }
    }
}
