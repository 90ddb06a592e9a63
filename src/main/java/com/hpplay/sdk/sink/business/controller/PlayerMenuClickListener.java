/*
 * Answers every menu action by asking the player menu controller to delay dismissing its menu
 * view.
 */
package com.hpplay.sdk.sink.business.controller;

class PlayerMenuClickListener implements MenuActionListener {
    final PlayerMenuController menu;

    PlayerMenuClickListener(PlayerMenuController menuController) {
        this.menu = menuController;
    }

    @Override
    public void onClick() {
        menu.delayDismissMenuView();
    }
}
