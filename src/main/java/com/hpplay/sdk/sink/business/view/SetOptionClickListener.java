/*
 * Marks the clicked view as the only entry in layout.menus with a selected icon. Then, when both
 * callback and optionBean are set, it reports the option's menuType, the clicked menu's title and
 * its tag as text.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;

import com.hpplay.sdk.sink.business.widget.PlayerMenu;

class SetOptionClickListener implements View.OnClickListener {
    final SetOptionLayout layout;

    SetOptionClickListener(SetOptionLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < layout.menus.length; i++) {
            if (layout.menus[i] == v) {
                layout.menus[i].setIconSelected(true);
            } else {
                layout.menus[i].setIconSelected(false);
            }
        }
        if (layout.callback != null && layout.optionBean != null) {
            // The clicked view must carry a non-null tag and be a PlayerMenu for these two lines
            // to succeed.
            String value = v.getTag().toString();
            PlayerMenu menu = (PlayerMenu) v;
            layout.callback.onChangedMenu(layout.optionBean.menuType, menu.getTitle(), value);
        }
    }
}
