/*
 * Single no-argument callback, onSubMenuFocusChange, for implementers to react to submenu focus
 * changes.
 */
package com.hpplay.sdk.sink.business.controller;

public interface SubMenuFocusListener {
    void onSubMenuFocusChange();
}
