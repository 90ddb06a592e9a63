/*
 * Sends a click on a second-level menu item to the action for its menu type. Type 104 applies a
 * parsed drama choice and 106 applies a parsed menu choice. Types 200 and 201 toggle the item
 * through the owning group and redraw it, and 202 reports a feedback click. Other types report the
 * chosen text and value to the menu listener.
 */
package com.hpplay.sdk.sink.business.controller;

import android.view.View;

import com.hpplay.sdk.sink.business.view.SubMenuView;
import com.hpplay.sdk.sink.util.OutParametersUtil;
import com.hpplay.sdk.sink.util.SinkLog;

class SubMenuClickListener implements View.OnClickListener {
    final MenuItemGroup owner;
    final MenuListView menuListView;
    final SubMenuView subMenuView;

    SubMenuClickListener(MenuItemGroup owner, MenuListView menuListView, SubMenuView subMenuView) {
        this.owner = owner;
        this.menuListView = menuListView;
        this.subMenuView = subMenuView;
    }

    @Override
    public void onClick(View v) {
        // Clicks from views that are not SubMenuView, and from disabled items, do nothing.
        if (v instanceof SubMenuView) {
            SubMenuView clickView = (SubMenuView) v;
            if (clickView.isDisabled()) {
                return;
            }
            SinkLog.i("MenuListView", "onClick " + clickView.getMenuType());
            switch (clickView.getMenuType()) {
                case 104: {
                    // The item's value is parsed and applied directly, and the menu listener is
                    // not called.
                    OutParametersUtil.apply(OutParametersUtil.parseDramaValue(clickView.getValue()));
                    return;
                }
                case 106: {
                    OutParametersUtil.apply(OutParametersUtil.parseMenuValue(clickView.getValue()));
                    return;
                }
                case 200:
                case 201:
                    // The toggle is stored in the list's menu data first. Then this item is
                    // redrawn from the first text and value of the group's menu data.
                    owner.onItemClick(clickView, owner.index);
                    this.subMenuView.update(this.owner.menuData.texts.get(0), this.owner.menuData.values.get(0));
                    break;
                case 202:
                    // Only the item whose value is "0" reports a click. Other items of this type
                    // do nothing.
                    if ("0".equals(clickView.getValue())) {
                        SinkLog.i("MenuListView", "MENU_PLAYER_FEEDBACK click");
                        if (owner.menuListView.menuListener != null) {
                            owner.menuListView.menuListener.onClickMenu(clickView.getMenuType());
                        }
                    }
                    break;
                default:
                    // With no listener set, the click is logged but has no effect.
                    if (owner.menuListView.menuListener != null) {
                        owner.menuListView.menuListener.onChangedMenu(clickView.getMenuType(), clickView.getText(), clickView.getValue());
                    }
                    return;
            }
        }
    }
}
