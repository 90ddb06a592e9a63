/*
 * The deferred step of MenuListView.selectItem. It marks one row as selected, with or without
 * animation, once its short post delay ends.
 */
package com.hpplay.sdk.sink.business.controller;

class SelectItemRunnable implements Runnable {
    final MenuListView menuView;
    final MenuItemView item;
    final boolean animate;

    SelectItemRunnable(MenuListView menuView, MenuItemView item, boolean animate) {
        this.menuView = menuView;
        this.item = item;
        this.animate = animate;
    }

    @Override
    public void run() {
        item.setSelect(true, animate);
    }
}
