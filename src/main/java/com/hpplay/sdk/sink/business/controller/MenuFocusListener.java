/*
 * On every focus change of a sub-menu view, updates that view's focus state and notifies the menu
 * list's action listener, if one is set.
 */
package com.hpplay.sdk.sink.business.controller;

import android.view.View;

import com.hpplay.sdk.sink.business.view.SubMenuView;
import com.hpplay.sdk.sink.util.SinkLog;

class MenuFocusListener implements View.OnFocusChangeListener {
    final MenuItemView item;
    final MenuListView menuView;
    final SubMenuView subMenu;

    MenuFocusListener(MenuItemView item, MenuListView menuView, SubMenuView subMenuView) {
        this.item = item;
        this.menuView = menuView;
        this.subMenu = subMenuView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        subMenu.setFocusState(hasFocus);
        // This fires on both gaining and losing focus.
        if (item.menuView.clickListener != null) {
            item.menuView.clickListener.onClick();
        }
        SinkLog.i("MenuListView", "onFocusChange");
    }
}
