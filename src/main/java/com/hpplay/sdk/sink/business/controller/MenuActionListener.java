/*
 * A callback with no arguments. MenuFocusListener fires it whenever a sub-menu view's focus
 * changes.
 */
package com.hpplay.sdk.sink.business.controller;

public interface MenuActionListener {
    void onClick();
}
