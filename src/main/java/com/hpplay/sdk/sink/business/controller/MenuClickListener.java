/*
 * Routes a click on a sub-menu entry by its menu type code. Types 104 and 106 apply play info from
 * DramaUtil, looked up by index or found by value. Types 200 and 201 are handled by the owning row
 * and then refresh the sub-menu's text. Type 202 reports feedback only for value "0". Every other
 * type is passed to the player listener as a changed menu value.
 */
package com.hpplay.sdk.sink.business.controller;

import android.view.View;

import com.hpplay.sdk.sink.business.view.SubMenuView;
import com.hpplay.sdk.sink.util.DramaUtil;
import com.hpplay.sdk.sink.util.SinkLog;

class MenuClickListener implements View.OnClickListener {
    final MenuItemView item;
    final MenuListView menuView;
    final SubMenuView subMenu;

    MenuClickListener(MenuItemView item, MenuListView menuView, SubMenuView subMenu) {
        this.item = item;
        this.menuView = menuView;
        this.subMenu = subMenu;
    }

    @Override
    public void onClick(View v) {
        // Clicks on views that are not SubMenuView are ignored.
        if (v instanceof SubMenuView) {
            SubMenuView subMenuView = (SubMenuView) v;
            // Clicking an entry that is already checked returns early, with no log and no
            // callback.
            if (subMenuView.isShowChecked()) {
                return;
            }
            SinkLog.i("MenuListView", "onClick " + subMenuView.getMenuType());
            switch(subMenuView.getMenuType()) {
                case 104: //剧集
                    DramaUtil.applyPlayInfo(DramaUtil.getPlayInfoByIndex(subMenuView.getValue()));
                    break;
                case 106:
                    DramaUtil.applyPlayInfo(DramaUtil.findPlayInfo(subMenuView.getValue()));
                    break;
                case 200: //预占
                case 201:
                    item.handleMenuClick(subMenuView, item.index);
                    // After the row handles the click, the sub-menu label shows the first value
                    // and first text of the row's data.
                    subMenu.updateText(item.data.values.get(0), item.data.texts.get(0));
                    break;
                case 202: //反馈投屏问题
                    String sv = subMenuView.getValue();
                    // Only value "0" fires onClickMenu; type 202 entries with other values do
                    // nothing.
                    if ("0".equals(sv)) {
                        SinkLog.i("MenuListView", "MENU_PLAYER_FEEDBACK click");
                        if (item.menuView.listener != null) {
                            item.menuView.listener.onClickMenu(subMenuView.getMenuType());
                        }
                    }
                    break;
                default:
                    if (item.menuView.listener != null) {
                        item.menuView.listener.onChangedMenu(subMenuView.getMenuType(), subMenuView.getTitle(), subMenuView.getValue());
                    }
                    break;
            }
        }
    }
}
