/*
 * Callbacks a menu uses to report value changes, closing and item clicks.
 */
package com.hpplay.sdk.sink.business.view;

public interface PlayerMenuListener {
    void onChangedMenu(int index, String name, String value);

    void onCloseMenu();

    void onClickMenu(int index);
}
