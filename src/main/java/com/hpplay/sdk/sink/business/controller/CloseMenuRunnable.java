/*
 * Tells the menu controller's change listener to close the menu, and does nothing when no listener
 * is set.
 */
package com.hpplay.sdk.sink.business.controller;

class CloseMenuRunnable implements Runnable {
    final PlayerMenuController menu;

    CloseMenuRunnable(PlayerMenuController menu) {
        this.menu = menu;
    }

    @Override
    public void run() {
        if (menu.mChangeListener != null) {
            menu.mChangeListener.onCloseMenu();
        }
    }
}
