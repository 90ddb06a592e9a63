/*
 * Wraps a deferred call that marks the given MenuItemGroup selected with the stored flag, so the
 * selection can be posted to run later.
 */
package com.hpplay.sdk.sink.business.controller;

class MenuSelectTask implements Runnable {
    final MenuListView listView;
    final MenuItemGroup selector;
    final boolean selectFlag;

    MenuSelectTask(MenuListView listView, MenuItemGroup selector, boolean selectFlag) {
        this.listView = listView;
        this.selector = selector;
        this.selectFlag = selectFlag;
    }

    @Override
    public void run() {
        selector.setSelect(true, selectFlag);
    }
}
