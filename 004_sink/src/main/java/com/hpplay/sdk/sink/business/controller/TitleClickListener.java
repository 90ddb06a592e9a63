/*
 * Makes a click on a menu group's title select that group in the list, by its stored position.
 */
package com.hpplay.sdk.sink.business.controller;

import android.view.View;

class TitleClickListener implements View.OnClickListener {
    final MenuItemGroup owner;
    final MenuListView menuListView;

    TitleClickListener(MenuItemGroup owner, MenuListView menuListView) {
        this.owner = owner;
        this.menuListView = menuListView;
    }

    @Override
    public void onClick(View v) {
        // Uses the owner's list and index at click time, so the group's index must be set before
        // the title is clicked.
        owner.menuListView.selectItem(owner.index);
    }
}
