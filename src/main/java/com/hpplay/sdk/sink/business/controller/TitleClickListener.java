/*
 * A click on a row's title selects that row in its menu list, without animation, using the row's
 * stored index.
 */
package com.hpplay.sdk.sink.business.controller;

import android.view.View;

class TitleClickListener implements View.OnClickListener {
    final MenuItemView item;
    final MenuListView menuView;

    TitleClickListener(MenuItemView item, MenuListView menuView) {
        this.item = item;
        this.menuView = menuView;
    }

    @Override
    public void onClick(View v) {
        item.menuView.selectItem(item.index);
    }
}
