/*
 * Makes the option rows behave like a radio group: the clicked row's icon is selected and every
 * other row's is cleared. Then, if a listener and a selected item are set, the change is reported
 * with the item's id, the row's text and its tag.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;

import com.hpplay.sdk.sink.business.widget.PlayerMenu;

class SetOptionClickListener implements View.OnClickListener {
    final SetOptionLayout owner;

    SetOptionClickListener(SetOptionLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        for (int i = 0; i < owner.menus.length; i++) {
            if (owner.menus[i] == view) {
                owner.menus[i].setIconSelected(true);
            } else {
                owner.menus[i].setIconSelected(false);
            }
        }
        if (owner.menuListener != null && owner.selectedItem != null) {
            // The clicked view must be a PlayerMenu with a non-null tag.
            String value = view.getTag().toString();
            PlayerMenu playerMenu = (PlayerMenu) view;
            owner.menuListener.onChangedMenu(owner.selectedItem.id, playerMenu.getText(), value);
        }
    }
}
